// Stand-in for the permission request library (permission.library.core.request), which no
// registry serves: the answer of one request.
package permission.library.core.request.callback

import permission.library.core.request.bean.Permission

interface OnPermissionCallback {
    fun onAllPermissionOk(permissions: Array<Permission>)

    fun onPermissionDenied(permissions: Array<Permission>)
}
