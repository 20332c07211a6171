package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng social's service factory.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
