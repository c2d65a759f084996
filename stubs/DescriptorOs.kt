/*
 * Stand-in (not app code) for the host: Robolectric's android.system.Os cannot serve ExifInterface's writes
 * through a file descriptor (dup gives null, lseek moves nothing), which a device's can. On the JVM, closing a
 * FileInputStream over a descriptor also closes the descriptor, which Android's does not: lseek opens such a
 * descriptor again on its file. Linux only (/proc/self/fd). Tests that write EXIF turn it on with
 * @Config(shadows = [DescriptorOs::class]).
 */
package stubs

import android.system.Os
import android.system.OsConstants
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.IdentityHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Os::class)
class DescriptorOs {
    companion object {
        private val paths = IdentityHashMap<FileDescriptor, Path>()
        private fun member(name: String) = FileDescriptor::class.java.getDeclaredField(name).apply { isAccessible = true }
        private fun path(fd: FileDescriptor) =
            paths.getOrPut(fd) { Files.readSymbolicLink(Paths.get("/proc/self/fd/" + member("fd").getInt(fd))) }

        @JvmStatic @Implementation
        fun dup(fd: FileDescriptor): FileDescriptor = RandomAccessFile(path(fd).toFile(), "r").fd

        @JvmStatic @Implementation
        fun lseek(fd: FileDescriptor, offset: Long, whence: Int): Long {
            if (!fd.valid()) {
                val file = RandomAccessFile(paths.getValue(fd).toFile(), "rw").fd
                FileDescriptor::class.java.getDeclaredMethod("unregisterCleanup").apply { isAccessible = true }.invoke(file)
                member("fd").setInt(fd, member("fd").getInt(file))
                member("closed").setBoolean(fd, false)
            }
            path(fd)
            val channel = FileInputStream(fd).channel
            return channel.position(if (whence == OsConstants.SEEK_SET) offset else channel.position() + offset).position()
        }
    }
}
