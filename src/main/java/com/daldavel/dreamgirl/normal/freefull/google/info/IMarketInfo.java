/*
 * Extends IChinaMarketInfo, so implementers get the China market constants, and adds the current
 * market name.
 */
package com.daldavel.dreamgirl.normal.freefull.google.info;

import com.daldavel.dreamgirl.normal.freefull.google.cn.android.common.IChinaMarketInfo;

public interface IMarketInfo extends IChinaMarketInfo
{
    String CURRENT_MARKET_NAME   = "ChinaMarket";
}
