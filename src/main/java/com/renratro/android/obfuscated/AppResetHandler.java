/*
 * Handles an application reset by clearing the file, explore-cache, album and throwback stores,
 * destroying the default Paper book and running SystemCleaner.clean, then calling the base
 * handler.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.ApplicationResetReason;

import io.paperdb.Paper;

public class AppResetHandler extends BaseResetHandler
{
    @Override
    public void onReset(@NonNull Context context, ApplicationResetReason resetReason)
    {
        FileDatabase.getInstance(context).clear();
        ExploreCacheManager.getInstance(context).clear();

        AlbumRepository.getInstance().clearAll();
        ThrowbackRepository.getInstance().deleteAll();

        Paper.book().destroy();
        SystemCleaner.clean();

        // The base reset runs last, after every local store above has been emptied.
        super.onReset(context, resetReason);
    }
}
