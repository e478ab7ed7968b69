/*
 * Extends the feature-access type computer so that a result type named QueryResultSelection is
 * replaced by a type computed from the query's fields, when the project's translator properties
 * enable it. getTypes takes the base list, replaces the first matching entry, writes the new list
 * into the access's return types with notifications off, and returns a snapshot of them; otherwise
 * the base list is returned as is.
 */
package com.e1c.langtool.v8.dt.internal.bsl.translator;

import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.resource.DynamicFeatureAccessComputer;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.mcore.TypeItem;
import com._1c.g5.v8.dt.mcore.util.Environments;
import com._1c.g5.v8.dt.mcore.util.McoreUtil;
import com.e1c.langtool.v8.dt.bsl.BslPreferences;
import com.e1c.langtool.v8.dt.bsl.translator.TranslatorProperties;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Extension of DynamicFeatureAccessComputer for compute correct type of QueryResultSelection objects
 */
@SuppressWarnings("restriction")
public class ExtendedDynamicFeatureAccessComputer extends DynamicFeatureAccessComputer
{

   private final static String QUERY_RESULT_SELECTION_TYPE = "QueryResultSelection"; //$NON-NLS-1$

   @Inject
   private IResourceLookup resourceLookup;

   @Inject
   private QueryFieldsTypeComputer queryFieldsTypeComputer;

   @Inject
   private BslPreferences bslPreferences;

   @Override
   public List<TypeItem> getTypes(DynamicFeatureAccess featureAccess, Environments envs)
   {
      List<TypeItem> types = super.getTypes(featureAccess, envs);
      // Only the first matching entry is replaced, because the method returns inside the loop; the
      // project setting is checked for each matching entry until one passes.
      for (int i = 0; i < types.size(); ++i)
      {
         TypeItem typeItem = types.get(i);
         String typeName = McoreUtil.getTypeName(typeItem);
         if (QUERY_RESULT_SELECTION_TYPE.equals(typeName) && this.isComputeQueryResult(featureAccess))
         {
            typeItem = queryFieldsTypeComputer.getQueryResultSelectionType(featureAccess, typeItem);

            // clear current settings and save new types
            List<TypeItem> newTypes = new ArrayList<>(types);
            // A copy is changed so the list from the base computer is not altered.
            newTypes.set(i, typeItem);

            List<TypeItem> temp = null;
            // Temporarily disable notifications
            featureAccess.eSetDeliver(false);
            try
            {
               EList<TypeItem> retTypes = featureAccess.getRetValTypes();

               // The lock is on the model's list instance, so it only orders this update against
               // other code that locks the same list.
               synchronized (retTypes)
               {
                  featureAccess.getRetValTypes().clear();
                  featureAccess.getRetValTypes().addAll(newTypes);

                  // The snapshot is taken inside the lock, so the returned list is detached from
                  // later changes to the model list.
                  temp = new ArrayList<>(featureAccess.getRetValTypes());
               }

            }
            finally
            {
               // Enable notifications again
               featureAccess.eSetDeliver(true);
            }

            return temp;
         }
      }

      return types;
   }

   /**
    * Returns false for a null object or an object with no project; otherwise the result is the
    * project's computeQueryResult translator property.
    */
   private boolean isComputeQueryResult(EObject object)
   {
      if (object == null)
         return false;

      IProject project = resourceLookup.getProject(object);
      if (project == null)
         return false;

      TranslatorProperties props = bslPreferences.getTranslatorProperties(project);

      return props.isComputeQueryResult();
   }

}
