// Stands for the support-v4 PreferenceFragment backport that no registry serves; hands on to the served backport com.github.machinarius:preferencefragment 0.1.2.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
