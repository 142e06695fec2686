package com.cynevo.content.pm;

/**
 * Receives the result codes of the installs and deletes run by {@link ApplicationManager}.
 */
public interface OnFinishObserver {
	void packageInstalled(String packageName, int returnCode);

	void packageDeleted(String packageName, int returnCode);
}
