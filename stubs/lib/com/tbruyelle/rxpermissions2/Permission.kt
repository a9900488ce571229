// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: one
// permission's answer.
package com.tbruyelle.rxpermissions2

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
