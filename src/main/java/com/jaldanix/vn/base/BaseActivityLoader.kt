/*
 * Declares an abstract subclass of BaseActivity with no members of its own.
 */
package com.jaldanix.vn.base

import com.jaldanix.tiktokdownloadvideo.base.BaseActivity

abstract class BaseActivityLoader : BaseActivity()
