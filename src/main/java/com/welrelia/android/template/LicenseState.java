/*
 * Lists the stages of a license check, starting from NOT_CHECKED, to which an INVALID result can
 * be reset.
 */
package com.welrelia.android.template;

enum LicenseState {
    LICENSE_STATE_NOT_CHECKED, LICENSE_STATE_CHECK_IN_PROGRESS, LICENSE_STATE_VALID, LICENSE_STATE_INVALID
}
