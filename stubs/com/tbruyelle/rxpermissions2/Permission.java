// Stand-in for RxPermissions' answer: whether the permissions were granted.
package com.tbruyelle.rxpermissions2;

/**
 * Unlike the library's Permission, this has no name or shouldShowRequestPermissionRationale field.
 */
public class Permission {
    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
