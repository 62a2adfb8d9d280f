/*
 * Parcelable holder of three strings, scope, label and note, which default to "all" and empty. The
 * parcel constructor must read the fields in the same order writeToParcel writes them. CREATOR is
 * the static field Android uses to rebuild instances from a parcel.
 */
package com.dravonia.shuttle.proxy.vpnconfig

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class Profile : Parcelable {

    private var scope: String? = "all"

    private var label: String? = ""
    private var note: String? = ""

    constructor()

    constructor(`in`: Parcel) {
        scope = `in`.readString()
        label = `in`.readString()
        note = `in`.readString()
    }

    /**
     * Zero marks that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scope)
        dest.writeString(label)
        dest.writeString(note)
    }

    companion object {

        @SuppressLint("ParcelCreator")
        @JvmField
        val CREATOR: Parcelable.Creator<Profile> = object : Parcelable.Creator<Profile> {
            override fun createFromParcel(parcel: Parcel): Profile {
                return Profile(parcel)
            }

            // Returns an array of the requested size filled with nulls, as the Creator contract
            // expects.
            override fun newArray(size: Int): Array<Profile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
