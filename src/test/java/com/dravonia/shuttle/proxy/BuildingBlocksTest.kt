/*
 * Robolectric unit tests for small parts: the array iterator's end and its refusal to remove,
 * class reference equality, a receiver coroutine's single run and a Profile's parcel round trip.
 */
package com.dravonia.shuttle.proxy

import android.os.Parcel
import app.coroutine.createCoroutineUnintercepted
import com.dravonia.shuttle.proxy.vpnconfig.Profile
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.JavaClassReference
import kotlin.jvm.internal.ReadOnlyArrayIterator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Counts runs of measure across the file; tests reset it before use.
 */
private var runs = 0

/**
 * Has no suspension point, so one resume runs it to completion.
 */
private suspend fun String.measure(): Int {
    runs++
    return length
}

@RunWith(RobolectricTestRunner::class)
class BuildingBlocksTest {
    @Test
    fun arrayIteratorEndsAndRefusesRemove() {
        val iterator = ReadOnlyArrayIterator(arrayOf("a", "b"))
        assertEquals(listOf("a", "b"), listOf(iterator.next(), iterator.next()))
        // The third next() fails, and hasNext() stays false afterwards.
        assertThrows(NoSuchElementException::class.java) { iterator.next() }
        assertFalse(iterator.hasNext())
        assertThrows(UnsupportedOperationException::class.java) { iterator.remove() }
    }

    @Test
    fun classReferenceEqualsOnTheClassAlone() {
        // Only the module names differ, so the references must be equal and hash alike.
        assertEquals(JavaClassReference(String::class.java, "a"), JavaClassReference(String::class.java, "b"))
        assertEquals(JavaClassReference(String::class.java, "a").hashCode(), JavaClassReference(String::class.java, "b").hashCode())
        assertNotEquals(JavaClassReference(String::class.java, "a"), JavaClassReference(Int::class.java, "a"))
    }

    @Test
    fun coroutineWithReceiverRunsOnceOnResume() {
        runs = 0
        val results = ArrayList<Result<Int>>()
        val block: suspend String.() -> Int = String::measure
        val coroutine = block.createCoroutineUnintercepted("four", Continuation(EmptyCoroutineContext) { results.add(it) })
        // Creating the coroutine must not run its body; only the first resume does.
        assertEquals(0, runs)
        coroutine.resume(Unit)
        assertEquals(1, runs)
        assertEquals(4, results.single().getOrThrow())
        // Later resumes do not run it again; once it has completed, a resume reports a failure
        repeat(2) { coroutine.resume(Unit) }
        assertEquals(1, runs)
        assertTrue(results.last().exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun profileSurvivesAParcel() {
        val parcel = Parcel.obtain()
        Profile().writeToParcel(parcel, 0)
        // Rewinds so reading starts at the written data. The second write checks that reading back
        // kept the Profile's strings.
        parcel.setDataPosition(0)
        val copy = Profile.CREATOR.createFromParcel(parcel)
        val again = Parcel.obtain()
        copy.writeToParcel(again, 0)
        again.setDataPosition(0)
        // The first three strings of a default Profile after one round trip.
        assertEquals(listOf("all", "", ""), List(3) { again.readString() })
    }
}
