/*
 * Checks getSize formatting: 1536 bytes shows as 1.5 kB, so a kB counts 1024 bytes, while zero
 * bytes shows as a bare 0.
 */
package com.welbeto.songnote.model;

import static org.junit.Assert.assertEquals;

import com.google.api.client.util.DateTime;

import org.junit.Test;

public class BackupTest {

    @Test
    public void sizeIsShownInTheLargestUnit() {
        assertEquals("1.5 kB", new Backup("id", "backup.zip", new DateTime(0L), 1536L, "phone", "3").getSize());
        assertEquals("0", new Backup("id", "backup.zip", new DateTime(0L), 0L, "phone", null).getSize());
    }
}
