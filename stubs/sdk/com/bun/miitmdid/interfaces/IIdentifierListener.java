// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no package registry serves.
// Written from its caller LeyoCore; see MdidSdkHelper.java.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean supportedIdentifier, IdSupplier identifier);
}
