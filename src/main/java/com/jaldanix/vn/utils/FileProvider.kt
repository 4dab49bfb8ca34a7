/*
 * Subclasses the AndroidX FileProvider unchanged, under this package's class name.
 */
package com.jaldanix.vn.utils

class FileProvider : androidx.core.content.FileProvider()
