/*
 * Holds two global class settings in public static fields, written by the setters or read
 * directly. No type or null check is made here.
 */
package com.bellebex.ultimatefram.ui;

/**
 * 全局配置
 */

@SuppressWarnings("unused")
public class UltimateOptions {

    public static Class singleFragClass;
    public static Class entryActClass;

    /** 单页 Frag 类 */
    @SuppressWarnings("unchecked")
    public static void setOnStartSingleClass(Class singleFragClass) {
        UltimateOptions.singleFragClass = singleFragClass;
    }

    /** app 主页面 Activity 类 */
    @SuppressWarnings("unchecked")
    public static void setOnStartEntryActClass(Class entryActClass) {
        UltimateOptions.entryActClass = entryActClass;
    }


}
