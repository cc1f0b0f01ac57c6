/*
 * Shop activity that uses ServiceActivity's behaviour unchanged, adding no members.
 */
package com.solmeza.xbz.shopping;

import com.solmeza.xbz.service.ServiceActivity;

public class ShopActivity extends ServiceActivity {}
