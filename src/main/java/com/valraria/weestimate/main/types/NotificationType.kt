/*
 * Ways a notification can be shown to the user.
 */
package com.valraria.weestimate.main.types

enum class NotificationType {
	ALERT,
	TOAST,
	PROGRESS_DIALOG,
	SNACKBAR
}
