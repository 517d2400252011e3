package com.daldavel.dreamgirl.normal.freefull.google.cn.android.common;

/**
 * Constants for the China market build, the sibling of IGlobalMarketInfo. IMarketInfo extends it;
 * no caller reads a value from it yet, so it holds none.
 */
public interface IChinaMarketInfo
{
}
