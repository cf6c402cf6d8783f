package org.welnorel.gui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on a device, android.os.FileUtils.setPermissions runs chmod; under Robolectric it
 * changes nothing, so this sets the permission bits for real.
 */
@Implements(className = "android.os.FileUtils", isInAndroidSdk = false)
public class ShadowFileUtils {

    @Implementation
    public static int setPermissions(String path, int mode, int uid, int gid) {
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < all.length; i++) {
            if ((mode & (0400 >> i)) != 0) {
                permissions.add(all[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
