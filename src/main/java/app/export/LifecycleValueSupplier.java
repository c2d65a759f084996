/*
 * Supplies ViewModel plumbing lazily. It reads either the store or the default creation extras
 * from a ViewModelStoreOwner that is resolved through a Lazy on each invoke.
 */
package app.export;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Even kinds return the ViewModelStore of the lazily resolved owner; odd kinds return its default
 * creation extras. Pairs 0/1, 2/3 and 4/5 run the same code. The storeOwner field always holds the
 * Lazy passed in.
 */
public final class LifecycleValueSupplier extends Lambda implements Function0 {
    public final int kind;
    /**
     * The Lazy is resolved only inside invoke, so the owner is looked up on first use and not when
     * this supplier is built.
     */
    public final Lazy storeOwner;

    public LifecycleValueSupplier(Lazy lazy, int kind) {
        super(0);
        this.kind = kind;
        this.storeOwner = lazy;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The owner is cast without a check, so a value that is not a ViewModelStoreOwner
                // throws ClassCastException here.
                return ((ViewModelStoreOwner) this.storeOwner.getValue()).getViewModelStore();
            case 1: {
                ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) this.storeOwner.getValue();
                // An owner without a default factory gets CreationExtras.Empty instead, so the
                // caller always receives a non-null extras object.
                if (storeOwner instanceof HasDefaultViewModelProviderFactory) {
                    return ((HasDefaultViewModelProviderFactory) storeOwner).getDefaultViewModelCreationExtras();
                }
                // Same fallback as the other odd kinds.
                return CreationExtras.Empty.INSTANCE;
            }
            case 2:
                return ((ViewModelStoreOwner) this.storeOwner.getValue()).getViewModelStore();
            case 3: {
                ViewModelStoreOwner storeOwner2 = (ViewModelStoreOwner) this.storeOwner.getValue();
                if (storeOwner2 instanceof HasDefaultViewModelProviderFactory) {
                    return ((HasDefaultViewModelProviderFactory) storeOwner2).getDefaultViewModelCreationExtras();
                }
                return CreationExtras.Empty.INSTANCE;
            }
            case 4:
                return ((ViewModelStoreOwner) this.storeOwner.getValue()).getViewModelStore();
            default: {
                ViewModelStoreOwner storeOwner3 = (ViewModelStoreOwner) this.storeOwner.getValue();
                if (storeOwner3 instanceof HasDefaultViewModelProviderFactory) {
                    return ((HasDefaultViewModelProviderFactory) storeOwner3).getDefaultViewModelCreationExtras();
                }
                return CreationExtras.Empty.INSTANCE;
            }
        }
    }
}
