/*
 * Supplier that returns the ExtrasParameters given at construction on every call. ViewModelFactory
 * creates one for each view model request.
 */
package app.viewmodel2;

import androidparams.ExtrasParameters;
import functions.ParametersSupplier;
import intrinsics.LambdaBase;
import params.ParameterSet;

final class ScopeParamsProvider extends LambdaBase implements ParametersSupplier {
   final ExtrasParameters params;

   ScopeParamsProvider(ExtrasParameters params) {
      super(0);
      this.params = params;
   }

   @Override
   public final ParameterSet getParameters() {
      return params;
   }
}
