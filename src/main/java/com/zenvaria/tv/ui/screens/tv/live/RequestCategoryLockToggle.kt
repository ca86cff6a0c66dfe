package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.Profile
import kotlin.jvm.internal.FunctionReferenceImpl
import unnamed.x63

/** Bound reference to the screen's request for locking or unlocking a category. */
internal class RequestCategoryLockToggle(
    private val currentProfile: Profile?,
    private val showMissingProfilePinDialogState: MutableState<Boolean?>,
    private val lockedGroupPinErrorState: MutableState<String?>,
    private val pendingLockedGroupActionState: MutableState<LockedGroupPinAction?>
) : FunctionReferenceImpl(3, x63::class.java, "requestCategoryLockToggle", "LiveTvScreen\$requestCategoryLockToggle(Lcom/zenvaria/tv/data/model/Profile;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ljava/lang/String;Ljava/lang/String;Z)V", 0), Function3<String?, String?, Boolean, Unit> {
    /**
     * Both category strings are nullable and are forwarded unchanged; the flag maps to the
     * trailing Z in the signature string.
     */
    override fun invoke(categoryId: String?, categoryName: String?, locked: Boolean) {
        // The profile is captured at construction and may be null. The three dialog values are
        // passed as state holders, so any write lands in the screen's state.
        `LiveTvScreen$requestCategoryLockToggle`(currentProfile, showMissingProfilePinDialogState, lockedGroupPinErrorState, pendingLockedGroupActionState, categoryId, categoryName, locked)
    }
}
