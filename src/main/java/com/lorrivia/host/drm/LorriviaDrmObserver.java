package com.lorrivia.host.drm;

/**
 * Receives the outcome of a Lorrivia request: initialization failure, service failure or success.
 */
interface LorriviaDrmObserver {
	public void onInitFailuer(Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog);

	public void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, String response, ActionDialog dialog);

	public void onVerifyAppSuccess();
}
