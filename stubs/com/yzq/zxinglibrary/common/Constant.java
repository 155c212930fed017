/*
 * Stand-in for the zxing scanner library's Constant (com.yzq.zxinglibrary), which no registry here serves.
 */
package com.yzq.zxinglibrary.common;

public class Constant {

    public static final String CODED_CONTENT = "codedContent";
}
