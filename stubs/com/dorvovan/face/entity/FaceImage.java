/*
 * Stand-in for com.dorvovan.face.entity.FaceImage, the detected-face image parcelable of the
 * terminal's separate face recognition service (AIDL). The SDK only passes it on to its callback.
 */
package com.dorvovan.face.entity;

public class FaceImage {
}
