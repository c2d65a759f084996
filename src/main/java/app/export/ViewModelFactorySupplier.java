/*
 * Supplies the ViewModelProvider.Factory for a fragment's ViewModel. It prefers the default
 * factory of a lazily resolved ViewModelStoreOwner and falls back to the fragment's own default
 * factory. The kind selects which fragment type owner is cast to for that fallback. The Lazy is
 * resolved on each invoke, not at construction.
 */
package app.export;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactorySupplier extends Lambda implements Function0 {
    /**
     * Owner whose default factory is tried first. It is resolved only when invoke runs.
     */
    public final Lazy storeOwner;
    /**
     * Fragment used for the fallback factory. It is cast to MediaDateFixFragment, MetadataFragment
     * or ImageHostFragment2 according to kind.
     */
    public final ImageHostFragment owner;
    /**
     * 0 selects MediaDateFixFragment, 1 selects MetadataFragment, and any other value selects
     * ImageHostFragment2.
     */
    public final int kind;

    public ViewModelFactorySupplier(ImageHostFragment owner, Lazy storeOwner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.storeOwner = storeOwner;
    }

    @Override
    public final Object invoke() {
        HasDefaultViewModelProviderFactory factoryOwner;
        switch (kind) {
            case 0: {
                ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) this.storeOwner.getValue();
                // An owner that lacks a default factory, or returns null for it, leads to the
                // fallback below.
                if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
                    factoryOwner = (HasDefaultViewModelProviderFactory) storeOwner;
                } else {
                    factoryOwner = null;
                }
                ViewModelProvider.Factory defaultViewModelProviderFactory = factoryOwner != null ? factoryOwner.getDefaultViewModelProviderFactory() : null;
                if (defaultViewModelProviderFactory == null) {
                    defaultViewModelProviderFactory = ((MediaDateFixFragment) owner).getDefaultViewModelProviderFactory();
                    // The fallback factory must be non-null, or this check throws.
                    Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "defaultViewModelProviderFactory");
                }
                return defaultViewModelProviderFactory;
            }
            case 1: {
                ViewModelStoreOwner storeOwner2 = (ViewModelStoreOwner) this.storeOwner.getValue();
                if (storeOwner2 instanceof HasDefaultViewModelProviderFactory) {
                    factoryOwner = (HasDefaultViewModelProviderFactory) storeOwner2;
                } else {
                    factoryOwner = null;
                }
                ViewModelProvider.Factory defaultViewModelProviderFactory = factoryOwner != null ? factoryOwner.getDefaultViewModelProviderFactory() : null;
                if (defaultViewModelProviderFactory == null) {
                    // Same fallback as kind 0, using the MetadataFragment's factory.
                    defaultViewModelProviderFactory = ((MetadataFragment) owner).getDefaultViewModelProviderFactory();
                    Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "defaultViewModelProviderFactory");
                }
                return defaultViewModelProviderFactory;
            }
            default: {
                ViewModelStoreOwner storeOwner3 = (ViewModelStoreOwner) this.storeOwner.getValue();
                if (storeOwner3 instanceof HasDefaultViewModelProviderFactory) {
                    factoryOwner = (HasDefaultViewModelProviderFactory) storeOwner3;
                } else {
                    factoryOwner = null;
                }
                ViewModelProvider.Factory defaultViewModelProviderFactory = factoryOwner != null ? factoryOwner.getDefaultViewModelProviderFactory() : null;
                if (defaultViewModelProviderFactory == null) {
                    // Same fallback, using the ImageHostFragment2's factory.
                    defaultViewModelProviderFactory = ((ImageHostFragment2) owner).getDefaultViewModelProviderFactory();
                    Intrinsics.checkNotNullExpressionValue(defaultViewModelProviderFactory, "defaultViewModelProviderFactory");
                }
                return defaultViewModelProviderFactory;
            }
        }
    }
}
