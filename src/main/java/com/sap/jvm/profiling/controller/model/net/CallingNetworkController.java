package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Interface, which defines the requirements for
 * controller of a calling network snapshot.
 * 
 * @param <M> type of the managed model
 * @param <T> type of the managed resource controller
 */
public interface CallingNetworkController<M extends TypedModel, T extends ResourceController<M>> 
    extends NetworkController<M, T> {

  /**
   * Return the controller for the selected calling service statistic
   *  @param type include type
   * 
   * @return selected calling service statistic controller
   * @throws IOException if the creation of the underlying model fails
   */
  CallingServiceStatisticController getSelectedCallingServiceStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling host statistic
   * @param type include type
   * 
   * @return selected calling host statistic controller
   * @throws IOException if the creation of the underlying model fails
   */
  CallingHostStatisticController getSelectedCallingHostStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling socket statistic
   * @param type include type
   * 
   * @return selected calling socket statistic controller
   * @throws IOException if the creation of the underlying model fails
   */
  CallingSocketStatisticController getSelectedCallingSocketStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling open socket statistic
   * @param type include type
   * 
   * @return selected calling open socket statistic controller
   * @throws IOException if the creation of the underlying model fails
   */
  CallingOpenSocketStatisticController getSelectedCallingOpenSocketStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling detailed socket statistic
   * @param type include type
   * 
   * @return selected calling detailed socket statistic controller
   * @throws IOException if the creation of the underlying model fails
   */
  CallingDetailedSocketStatisticController getSelectedCallingDetailedSocketStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling thread id statistic
   * @param type include type
   * @return controller for the selected thread id statistic
   * @throws IOException if the creation of the underlying model fails
   */
  CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling thread name statistic
   * @param type include type
   * @return controller for the selected thread name statistic
   * @throws IOException if the creation of the underlying model fails
   */
  CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling thread annotation statistic
   * @param slot slot of the selected annotation
   * @param type include type
   * @return controller for the selected thread annotation statistic
   * @throws IOException if the creation of the underlying model fails
   */
  CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called method statistic
   * @param type include type
   * @return controller for the selected called method statistic
   * @throws IOException if the creation of the underlying model fails
   */
  CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called method tree
   * @param type include type
   * @return controller for the selected called method tree
   * @throws IOException if the creation of the underlying model fails
   */
  CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling method statistic
   * @param type include type
   * @return controller for the selected calling method statistic
   * @throws IOException if the creation of the underlying model fails
   */
  CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling method tree
   * @param type include type
   * @return controller for the selected calling method tree
   * @throws IOException if the creation of the underlying model fails
   */
  CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException;

  /**
   * Return the controller for the method statistic representation
   * @return controller for the method statistic
   * @throws IOException if the creation of the underlying model fails
   */
  CallingMethodStatisticController asCallingMethodStatistic() throws IOException;

  /**
   * Return the controller for the method statistic by class representation
   * @return controller for the method statistic by class
   * @throws IOException if the creation of the underlying model fails
   */
  ResourceController<?> asCallingMethodStatisticByClass() throws IOException;
  
  /**
   * Return the controller for the method statistic by classloader representation
   * @return controller for the method statistic by classloader
   * @throws IOException if the creation of the underlying model fails
   */
  ResourceController<?> asCallingMethodStatisticByClassLoader() throws IOException;
  
  /**
   * Return the controller for the method statistic by package representation
   * @return controller for the method statistic by package
   * @throws IOException if the creation of the underlying model fails
   */
  ResourceController<?> asCallingMethodStatisticByPackage() throws IOException;

  /**
   * Return the controller for the method statistic by package tree representation
   * @return controller for the method statistic by package tree
   * @throws IOException if the creation of the underlying model fails
   */
  ResourceController<?> asCallingMethodStatisticByPackageTree() throws IOException;
  
  /**
   * Return the controller for the method statistic by thread id representation
   * @return controller for the method statistic by thread id
   * @throws IOException if the creation of the underlying model fails
   */
  ResourceController<?> asThreadIdStatistic() throws IOException;
  
  /**
   * Return the controller for the method statistic by thread name representation
   * @return controller for the method statistic by thread name
   * @throws IOException if the creation of the underlying model fails
   */
  CallingThreadNameStatisticController asThreadNameStatistic() throws IOException;
  
  /**
   * Return the controller for the current selection by applying a method filter.
   * 
   * @param filters array of method filters
   * @return model for the new selection
   * @throws IOException if the initialization of a model fails
   */
  T filterByMethod(MethodFilter[] filters) throws IOException ;

  /**
   * Return the controller with the selected filter inlined
   * @param filters the filters
   * @return the model with the filter inlined
   * @throws IOException if the initalization fails
   */
  T addFilterInliner(MethodFilter[] filters) throws IOException;

  /**
   * Return the controller with no elements inlined
   * @return the model with no elements inlined
   * @throws IOException if the initalization fails
   */
  T removeInlining() throws IOException;

  /**
   * Return the model with all JDK network elements inined
   * @return the JDK network elements inlined model
   * @throws IOException if the initalization fails
   */
  T addJdkNetworkInliner() throws IOException;

  /**
   * Return a model similar to the current one, but with no elements of type JDK network inlined
   * @return the new model without JDK network inliner
   * @throws IOException if the initalization fails
   */
  T removeJdkNetworkInlining() throws IOException;

  
  /**
   * Creates a snapshot with the current selection of the controller as name.
   * 
   * @param type
   *      the include type
   * @param progressReporter
   *      the progress reporter
   * @throws IOException
   *      if IO handling fails
   */
  void createSnapshot(IncludeType type, ProgressReporter progressReporter) throws IOException ;
}
