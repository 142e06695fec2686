// Stand-in for the P2000L vendor SDK's beeper wrapper (the terminal beeps through ToneGenerator).
package com.basewin.services;

public class BeeperBinder {
}
