// Stand-in for the permission request library (permission.library.core.request), which no
// registry serves: one permission and whether it is granted.
package permission.library.core.request.bean

class Permission(val name: String, val granted: Boolean)
