// Stand-in for Matisse's GlideEngine: the thumbnail loader handed to the picker, which has no grid to load here.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
