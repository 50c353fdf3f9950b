// Binder contract implemented by the player app; AutoReboot calls it to forward reboot events.
package com.cyratra.autoreboot;

interface OnAutoReboot {
    void onAutoReboot();

    void onCancelAutoReboot();

    void onRebootComplete();
}
