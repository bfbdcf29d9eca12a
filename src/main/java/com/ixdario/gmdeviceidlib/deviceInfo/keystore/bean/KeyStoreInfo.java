package com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean;

public class KeyStoreInfo {
    private KeyStoreStatus status;
    private KeyStoreLevel level;
    private int keymasterVersion = -1;

    public KeyStoreInfo(KeyStoreStatus status) {
        this.status = status;
    }

    public KeyStoreStatus getStatus() {
        return status;
    }

    public void setStatus(KeyStoreStatus status) {
        this.status = status;
    }

    public KeyStoreLevel getLevel() {
        return level;
    }

    public void setLevel(KeyStoreLevel level) {
        this.level = level;
    }

    public int getKeymasterVersion() {
        return keymasterVersion;
    }

    public void setKeymasterVersion(int keymasterVersion) {
        this.keymasterVersion = keymasterVersion;
    }
}
