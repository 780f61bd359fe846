/*
 * Creates view models by asking a dependency scope for the type given at construction. The method
 * taking extras wraps the extras and the stored parameter supplier into ExtrasParameters. It hands
 * them to the scope through a ScopeParamsProvider and casts the result. The other two overrides
 * forward to U_2 together with this factory.
 */
package app.viewmodel2;

import reflect.TypeToken;

import androidx.lifecycle.Q_2;
import androidx.lifecycle.T_2;
import androidx.lifecycle.U_2;

import androidparams.ExtrasParameters;
import extras.CreationData;
import functions.ParametersSupplier;
import intrinsics.Checks;
import qualifier.ScopeQualifier;
import scope.DependencyScope;

/**
 * Factory to build the view model class from a scope, passing the creation extras as parameters
 */
public final class ViewModelFactory implements T_2.c_2 {
   private final TypeToken modelKClass;
   private final DependencyScope koinScope;
   /**
    * Neither this field nor parametersFactory is checked for null; both are passed on unchanged.
    */
   private final ScopeQualifier parametersHolder;
   private final ParametersSupplier parametersFactory;

   public ViewModelFactory(TypeToken kClass, DependencyScope koinScope,
                           ScopeQualifier parametersHolder,
                           ParametersSupplier parametersFactory) {
      super();
      Checks.checkNotNullParameter(kClass, "kClass");
      Checks.checkNotNullParameter(koinScope, "scope");
      modelKClass = kClass;
      this.koinScope = koinScope;
      this.parametersHolder = parametersHolder;
      this.parametersFactory = parametersFactory;
   }

   @Override
   public Q_2 a(Class modelClass) {
      // Forwards to U_2 with this factory and the requested class.
      return U_2.b(this, modelClass);
   }

   @Override
   public Q_2 b(Class modelClass, CreationData extras) {
      // The requested class is only checked for null; the lookup below uses modelKClass from the
      // constructor.
      Checks.checkNotNullParameter(modelClass, "modelClass");
      Checks.checkNotNullParameter(extras, "extras");
      // Built afresh on each call, so every view model receives the extras of its own request.
      ExtrasParameters params =
            new ExtrasParameters(parametersFactory, extras);
      // The cast throws if the scope returns an object that is not a Q_2.
      Q_2 viewModel = (Q_2) koinScope.get(modelKClass, parametersHolder,
            new ScopeParamsProvider(params));
      return viewModel;
   }

   @Override
   public Q_2 c(TypeToken modelClass, CreationData extras) {
      return U_2.a(this, modelClass, extras);
   }
}
