// Stand-in for the permission request library (permission.library.core.request), which no
// registry serves: the permission names of one request.
package permission.library.core.request.bean

class PermissionArray(vararg val names: String)
