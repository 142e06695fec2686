/*
 * Package-private contract for fetching a certificate chain with a given context, implemented by
 * AbstractChainDownloader.
 */
package com.sdk.common.rkl.onboarding.downloader;

import android.content.Context;

interface ChainDownloader {
    CertificateChain2 download(final Context context);
}
