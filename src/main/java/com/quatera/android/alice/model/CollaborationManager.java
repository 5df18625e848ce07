package com.quatera.android.alice.model;

/**
 * Cross-promotion with partner apps: the Environment's manager that checks which partner apps are
 * installed (Platform.isInstall) and offers their reward (CollaborationScene).
 */
public interface CollaborationManager {
    void check();
}
