/*
 * Declares an abstract subclass of BaseActivity that adds no members.
 */
package com.jaldanix.vn.base

import com.jaldanix.tiktokdownloadvideo.base.BaseActivity

abstract class BaseLoaderActivity : BaseActivity()
