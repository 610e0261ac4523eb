/*
 * Backs the binder stub with a ScreenshotService: getScreenshot turns any service exception into
 * null, while isAvailable lets exceptions pass through unchanged.
 */
package com.oblafen.service.screenshot;

class ScreenshotProviderImpl extends ScreenshotProviderStub {
    final ScreenshotService service;
    
    ScreenshotProviderImpl(ScreenshotService service) {
        this.service = service;
    }

    @Override
    public String getScreenshot() {
        try {
            return this.service.getScreenshot();
        }
        catch (Exception ex) {
            return null;
        }
    }

    @Override
	public boolean isAvailable() {
    	return this.service.isAvailable();
	}
}
