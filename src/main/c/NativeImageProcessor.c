/* NativeImageProcessor: the photo filters' pixel work, for
   com.zomato.photofilters.imageprocessors.ImageProcessor */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_ImageProcessor_nativeApplyCurves(
        JNIEnv *env, jclass cls, jintArray pixelArray, jintArray rgbArray,
        jintArray redArray, jintArray greenArray, jintArray blueArray) {
    jsize count = (*env)->GetArrayLength(env, pixelArray);
    jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
    jint *rgb = (*env)->GetIntArrayElements(env, rgbArray, NULL);
    jint *red = (*env)->GetIntArrayElements(env, redArray, NULL);
    jint *green = (*env)->GetIntArrayElements(env, greenArray, NULL);
    jint *blue = (*env)->GetIntArrayElements(env, blueArray, NULL);

    for (jsize i = 0; i < count; i++) {
        unsigned int pixel = (unsigned int) pixels[i];
        unsigned int r = red[rgb[(pixel >> 16) & 0xff]] & 0xff;
        unsigned int g = green[rgb[(pixel >> 8) & 0xff]] & 0xff;
        unsigned int b = blue[rgb[pixel & 0xff]] & 0xff;
        pixels[i] = (jint) ((pixel & 0xff000000u) | (r << 16) | (g << 8) | b);
    }

    (*env)->ReleaseIntArrayElements(env, blueArray, blue, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, greenArray, green, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, redArray, red, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, rgbArray, rgb, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
}
