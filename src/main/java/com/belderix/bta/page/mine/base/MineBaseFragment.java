/*
 * Gives Mine fragments a fixed setup sequence tied to onViewCreated, with mHandler left for each
 * subclass to create in initHandler.
 */
package com.belderix.bta.page.mine.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the Mine fragments: once the view exists it runs initHandler, initView, initEvent and
 * initData in that order; onResume calls onFragmentResume.
 */
public abstract class MineBaseFragment<H> extends Fragment {
    protected H mHandler;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initHandler runs first, so mHandler is already assigned when initView, initEvent and
        // initData run; until a subclass assigns it, it is null.
        initHandler();
        initView();
        initEvent();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    protected abstract void initHandler();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    /**
     * Empty by default; override it to refresh on every resume, the first one included, which
     * comes after onViewCreated.
     */
    public void onFragmentResume() {
    }
}
