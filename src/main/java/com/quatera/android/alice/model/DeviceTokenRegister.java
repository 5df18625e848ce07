/*
 * Contract for registering the device token against a root stage, with a priority flag.
 */
package com.quatera.android.alice.model;

import com.quatera.android.alice.gameobject.RootStage;

public interface DeviceTokenRegister {
    void register(RootStage root, boolean isHighPriority);
}
