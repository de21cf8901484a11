package com.dalritra.sdk.upay_inland.base.upaytopbean;

/**
 * Server information a game may pass to initActivity; the channels do not read it.
 */
public class CpInfo {
}
