package com.quatera.android.alice;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.gameobject.collaboration.CollaborationScene;
import com.quatera.android.alice.model.CollaborationManager;
import com.quatera.android.alice.staticdata.MarketSd;

import java.util.Map;

/**
 * Cross-promotion: for each partner app installed on the phone whose reward the player has not had
 * yet (userData.collaboration), offers CollaborationScene with the partner's deco, titled with the
 * partner app's name.
 */
public class CollaborationManagerImpl implements CollaborationManager {
	private final RootStage rootStage;
	/** Partner app package name -> id of the deco it gives. */
	private final Map<String, Integer> partners;

	public CollaborationManagerImpl(RootStage rootStage, Map<String, Integer> partners) {
		this.rootStage = rootStage;
		this.partners = partners;
	}

	public void check() {
		for (Map.Entry<String, Integer> partner : partners.entrySet()) {
			String packageName = partner.getKey();
			if (rootStage.userData.collaboration.contains(packageName) || !Platform.isInstall(packageName)) {
				continue;
			}
			MarketSd deco = rootStage.dataHolders.marketSdHolder.findById(partner.getValue());
			if (deco != null) {
				new CollaborationScene(rootStage, packageName, deco, getAppName(packageName)).showScene(true);
			}
		}
	}

	private static String getAppName(String packageName) {
		PackageManager pm = MainActivity.getMainActivity().getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return packageName;
		}
	}
}
