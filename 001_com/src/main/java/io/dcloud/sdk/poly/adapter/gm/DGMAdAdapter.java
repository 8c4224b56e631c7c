/*
 * Turns an ad slot's numeric type into a loader for the given activity and reports adapter details
 * to the host. getAd picks a loader class per type code, and type 14 is built by reflection, so it
 * returns null if that class can't be loaded. Any other code also yields null.
 */
package io.dcloud.sdk.poly.adapter.gm;

import android.app.Activity;
import android.os.Build;

import io.dcloud.sdk.core.adapter.IAdAdapter;
import io.dcloud.sdk.core.entry.DCloudAdSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;

import java.lang.reflect.Constructor;
import java.util.Map;

public class DGMAdAdapter implements IAdAdapter {

	@Override
	public DCBaseAOLLoader getAd(Activity context, DCloudAdSlot adSlot) {
		switch (adSlot.getType()) {
			case 1:
				return new DGMSplashAOL(adSlot, context);
			case 4:
				return new DGMFeedAOLLoader(adSlot, context);
			case 7:
			// Types 7 and 15 share the full-screen video loader.
			case 15:
				//FullScreen
				return new DGMFullScreenVideoAOL(adSlot, context);
			case 10:
				return new DGMDrawAOLLoader(adSlot, context);
			case 9:
				return new DGMRewardAOL(adSlot, context);
			case 14:
				// 内容页由 CSJ 适配器提供，通过反射加载
				try {
					Class<?> gmC = Class.forName("io.dcloud.sdk.poly.adapter.csj.CSJContentPage");
					// The constructor is looked up as (DCloudAdSlot, Activity), matching the
					// argument order used by the other loaders.
					Constructor<?> gmConstructor = gmC.getConstructor(DCloudAdSlot.class,Activity.class);
					Object csjObject = gmConstructor.newInstance(adSlot,context);
					return (DCBaseAOLLoader) csjObject;
				} catch (Exception e) {
				}
				return null;
		}
		return null;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getAdapterSDKVersion() {
		return "1.9.9.81746";
	}

	@Override
	public boolean isSupport() {
		// Only an ABI equal to "x86", ignoring case, is unsupported, so "x86_64" still returns
		// true.
		return !Build.CPU_ABI.equalsIgnoreCase("x86");
	}

	@Override
	public void setPersonalAd(boolean personalEnable) {
		DGMInit.getInstance().setPersonalAd(personalEnable);
	}

	@Override
	public void updatePrivacyConfig(Map<String, Boolean> privacyConfig) {

	}
}
