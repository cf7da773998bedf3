// Stand-in for the IDE host: a virtual file whose time stamp can be set.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.VirtualFile

abstract class NewVirtualFile : VirtualFile() {
  abstract override var timeStamp: Long
}
