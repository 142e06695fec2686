package com.mf.mpos.yeepay;

import mpos.DataStore;

/**
 * No-op implementation with empty methods that developer can override.
 * 
 */
public class NoOpDeviceListener implements DataStore {

	public NoOpDeviceListener() {
		super();
	}

	@Override
	public void clear() {

	}

	@Override
	public void save(String key, int value) {

	}
}
