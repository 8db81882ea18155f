/*
 * Subclasses FileProvider unchanged, giving the app its own provider class to register.
 */
package com.garrimex.meitian.magnifierlib.utils;

import androidx.core.content.FileProvider;

public class MaMTFileProvider extends FileProvider {
    // 使用FileProvider，需要在manifests中注册provider

}
