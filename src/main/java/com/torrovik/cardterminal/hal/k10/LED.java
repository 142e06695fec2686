/*
 * Drives the terminal's four contactless indicator lights through the vendor LED client, with each
 * logical slot tied to one fixed colour.
 */
package com.torrovik.cardterminal.hal.k10;

import com.torrovik.cardterminal.hal.BaseLED;
import com.pos.sdk.led.LedClient;
import com.pos.sdk.led.LedColor;

public class LED implements BaseLED {
	private LedClient mLedDevice;


	public LED(LedClient led) {
		mLedDevice = led;
	}
	@Override
	public void controlLED(int led, int color) {
		// Any colour value except LED_OFF switches the light on, so the requested colour only
		// decides on or off; each slot's real colour is fixed below.
		boolean enable = color != LED_COLOR.LED_OFF.getValue();

		// Slots 1 to 4 map to blue, yellow, green and red; any other led value does nothing.
		if(led == LED_TYPE.LED_CTLS_1.getValue()){
			if(enable){
				mLedDevice.turnOn(LedColor.BLUE);
			}else {
				mLedDevice.turnOff(LedColor.BLUE);
			}
		}else if(led == LED_TYPE.LED_CTLS_2.getValue()){
			if(enable){
				mLedDevice.turnOn(LedColor.YELLOW);
			}else {
				mLedDevice.turnOff(LedColor.YELLOW);
			}
		}else if(led == LED_TYPE.LED_CTLS_3.getValue()){
			if(enable){
				mLedDevice.turnOn(LedColor.GREEN);
			}else {
				mLedDevice.turnOff(LedColor.GREEN);
			}
		}else if(led == LED_TYPE.LED_CTLS_4.getValue()){
			if(enable){
				mLedDevice.turnOn(LedColor.RED);
			}else {
				mLedDevice.turnOff(LedColor.RED);
			}
		}


	}

	@Override
	public void controlLED(LED_TYPE t, LED_COLOR c) {
		this.controlLED(t.getValue(), c.getValue());
	}

	@Override
	public boolean hasLED() {
		return true;
	}
}
