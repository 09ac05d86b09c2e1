/*
 * Tests for the door frame builder, the address check and the stored device list. Frames and
 * address strings go through DeviceMessageUtil, while App.add, App.remove and App.initDevice work
 * on the list kept for the application context.
 */
package com.example.bluetoothdoorapp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.AppTestBase;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceRulesTest extends AppTestBase {

    @Test
    public void frameIsHeaderAddressTypeRandomAndAdditiveChecksum() {
        // The seventh byte is random, so the frame is built 50 times to check the rules across
        // different values.
        for (int i = 0; i < 50; i++) {
            byte[] frame = new DeviceMessageUtil("0A1B2C3D").type(DeviceMessageUtil.DeviceMessageType.LOCK).init();
            assertEquals(8, frame.length);
            // Layout: header 0x55, the four address bytes, then the type byte (0x03 for LOCK), the
            // random byte and the checksum.
            assertArrayEquals(new byte[]{0x55, 0x0a, 0x1b, 0x2c, 0x3d, 0x03}, java.util.Arrays.copyOf(frame, 6));
            assertTrue(frame[6] != (byte) 0xFF);
            // The checksum is the byte-wrapped sum of the first seven bytes: the fixed six add up
            // to 0xE6, so with a random byte of 0x20 the total 0x106 wraps to 0x06.
            byte sum = 0;
            for (int j = 0; j < 7; j++) {
                sum += frame[j];
            }
            assertEquals(sum, frame[7]);
        }
    }

    @Test
    public void addressMustBeFourBytesOfHex() {
        // Only eight hex characters, that is four bytes, pass; six or ten characters fail.
        assertTrue(DeviceMessageUtil.tryParse("0a1b2c3d"));
        assertTrue(DeviceMessageUtil.tryParse(AppUtil.getGUID()));
        assertFalse(DeviceMessageUtil.tryParse("0A1B2C"));
        assertFalse(DeviceMessageUtil.tryParse("0A1B2C3D4E"));
        // With an odd length the trailing character is dropped, so abc yields the single byte
        // 0xAB.
        assertArrayEquals(new byte[]{(byte) 0xAB}, DeviceMessageUtil.hexStringToBytes("abc"));
    }

    @Test
    public void addSkipsAKnownAddressAndRemoveTakesOnlyThatOne() {
        App.add(device("A", "0a0b0c0d", 1, 0), RuntimeEnvironment.getApplication());
        // This address is already stored for A, so the add is skipped even though the name and
        // flags differ.
        App.add(device("A2", "0a0b0c0d", 0, 0), RuntimeEnvironment.getApplication());
        App.add(device("B", "1a1b1c1d", 0, 0), RuntimeEnvironment.getApplication());
        java.util.List<BluetoothDevice> devices = App.initDevice(RuntimeEnvironment.getApplication());
        assertEquals(2, devices.size());
        assertEquals("A", devices.get(0).getName());
        // Removing by address takes out only the matching device and leaves the other one.
        App.remove("0a0b0c0d", RuntimeEnvironment.getApplication());
        devices = App.initDevice(RuntimeEnvironment.getApplication());
        assertEquals(1, devices.size());
        assertEquals("B", devices.get(0).getName());
    }
}
