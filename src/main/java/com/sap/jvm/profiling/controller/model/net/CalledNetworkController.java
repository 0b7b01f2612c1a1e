package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Interface, which defines the requirements for
 * controller of called network snapshot.
 * 
 * @param <T> type of managed model
 * @param <R> type of managed resource controller 
 */
public interface CalledNetworkController<T extends TypedModel, R extends ResourceController<T>>
    extends NetworkController<T, R> {

  /**
   * Return the controller for the selected service statistic, null if none is selected.
   * 
   * @return selected service statistic controller
   * @throws IOException if the initialization of the model fails
   */
  ServiceStatisticController getSelectedServiceStatistic() throws IOException;

  /**
   * Return the controller for the selected called service statistc, null if none is selected.
   * 
   * @param type include type
   * @return selected called service statistic controller or null.
   * @throws IOException if the initialization of the model fails
   */
  CalledServiceStatisticController getSelectedCalledServiceStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected host statistic, null if none is selected
   * 
   * @return selected host statistic controller or null.
   * @throws IOException if the initialization of the model fails
   */
  HostStatisticController getSelectedHostStatistic() throws IOException;

  /**
   * Return the controller for the selected called host statistic, null if none is selected
   * 
   * @param type include type
   * @return selected called host statistic or null.
   * @throws IOException if the initialization of the model fails
   */
  CalledHostStatisticController getSelectedCalledHostStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected socket statistic, null if none is selected
   * 
   * @return selected socket statistic controller or null. 
   * @throws IOException if the initialization of the model fails
   */
  SocketStatisticController getSelectedSocketStatistic() throws IOException;

  /**
   * Return the controller for the selected open socket statistic, null if none is selected
   * 
   * @return selected open socket statistic controller or null.
   * @throws IOException if the initialization of the model fails
   */
  OpenSocketStatisticController getSelectedOpenSocketStatistic() throws IOException;

  /**
   * Return the controller for the selected socket latency statistic, null if none is selected
   * 
   * @return selected socket latency statistic controller or null. 
   * @throws IOException if the initialization of the model fails
   */
  SocketLatencyStatisticController getSelectedSocketLatencyStatistic() throws IOException;

  /**
   * Return the controller for the selected called socket statistic, null if none is selected
   * 
   * @return selected called socket statistic controller or null. 
   * @throws IOException if the initialization of the model fails
   */
  CalledSocketStatisticController getSelectedCalledSocketStatistic() throws IOException;

  /**
   * Return the controller for the selected called open socket statistic, null if none is selected
   * 
   * @return selected called open socket statistic controller or null. 
   * @throws IOException if the initialization of the model fails
   */
  CalledOpenSocketStatisticController getSelectedCalledOpenSocketStatistic() throws IOException;

  /**
   * Return the controller for the selected called detailed socket statistic, null if none is selected
   * 
   * @return selected called detailed socket statistic controller or null. 
   * @throws IOException if the initialization of the model fails
   */
  CalledDetailedSocketStatisticController getSelectedCalledDetailedSocketStatistic() throws IOException;
  
  /**
   * Return the controller for the method statictic.
   * 
   * @return method statistic controller
   * @throws IOException if the initialization of the model fails
   */
  CalledMethodStatisticController asCalledMethodStatistic() throws IOException;

  /**
   * Return the controller for the method statistic by class.
   * 
   * @return method statistic controller
   * @throws IOException if the initialization of the model fails
   */
  CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException;

  /**
   * Return the controller for the method statistic by classloader.
   * 
   * @return method statistic controller
   * @throws IOException if the initialization of the model fails
   */
  CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException;

  /**
   * Return the controller for the method statistic by package.
   * 
   * @return method statistic controller
   * @throws IOException if the initialization of the model fails
   */
  CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException;

  /**
   * Return the controller for the method statistic by package tree.
   * 
   * @return method statistic controller
   * @throws IOException if the initialization of the model fails
   */
  CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException;
  
  /**
   * Return the controller for the method statistic by thread id.
   * 
   * @return thread id statistic controller
   * @throws IOException if the initialization of the model fails
   */
  ThreadIdStatisticController asThreadIdStatistic() throws IOException;
  
  /**
   * Return the controller for the method statistic by thread name.
   * 
   * @return thread name statistic controller
   * @throws IOException if the initialization of the model fails
   */
  ThreadNameStatisticController asThreadNameStatistic() throws IOException;
    
  /**
   * Return the controller for the current selection by applying a method filter.
   * 
   * @param filters array of method filters
   * @return model for the new selection
   * @throws IOException if the initialization of a model fails
   */
  R filterByMethod(MethodFilter[] filters) throws IOException ;

  /**
   * Return the controller with the selected filter inlined
   * @param filters the filters
   * @return the model with the filter inlined
   * @throws IOException if the initalization fails
   */
  R addFilterInliner(MethodFilter[] filters) throws IOException;

  /**
   * Return the controller with no elements inlined
   * @return the model with no elements inlined
   * @throws IOException if the initalization fails
   */
  R removeInlining() throws IOException;

  /**
   * Return the model with all JDK network elements inined
   * @return the JDK network elements inlined model
   * @throws IOException if the initalization fails
   */
  R addJdkNetworkInliner() throws IOException;

  /**
   * Return a model similar to the current one, but with no elements of type JDK network inlined
   * @return the new model without JDK network inliner
   * @throws IOException if the initalization fails
   */
  R removeJdkNetworkInlining() throws IOException;

  /**
   * Return the controller for the selected thread id statistic, null if none is selected
   * @param type include type
   * @return controller for the identifer statistic
   */
  ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected thread name statistic, null if none is selected
   * @param type include type
   * @return controller for the identifer statistic
   */
  ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType type) throws IOException;


  /**
   * Return the controller for the selected thread annotation statistic, null if none is selected
   * @param slot slot of the annotation
   * @param type include type
   * @return controller for the identifer statistic
   */
  ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType type) throws IOException;


  /**
   * Return the controller for the selected called thread id statistic, null if none is selected
   * @param type include type
   * @return controller for the identifer statistic
   */
  CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called thread name statistic, null if none is selected
   * @param type include type
   * @return controller for the identifer statistic
   */
  CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called thread annotation statistic, null if none is selected
   * @param slot slot of the annotation
   * @param type include type
   * @return controller for the identifer statistic
   */
  CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType type) throws IOException;

  /**
   * @return the calledThreadIdStatistic
   */
  CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException;
  
  /**
   * @return the calledThreadNameStatistic
   */
  CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException;
  
  /**
   * Return the controller for the selected called method tree
   * @param type the include type
   * @return the selected called method tree
   */
  CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called filter statistic 
   * @param filters the method filters
   * @param type the include type
   * @return the selected called filter statistic
   */
  CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called filter tree 
   * @param filters the method filters
   * @param type the include type
   * @return the selected called filter tree
   */
  CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType type) throws IOException;

  /**
   * Return the controller for the selected called method statistic.
   * @return called method statistic controller
   */
  CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException;

  /**
   * Return the controller for the selected calling method tree.
   * @return calling method tree controller
   */
  CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException;
  /**
   * Return the controller for the selected calling method statistic.
   * @return calling method statistic controller
   */
  CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException;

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

  /**
   * Returns the controller for the selected detailed socket statiscs.
   * @return selected detailed socket statistic controller or null. 
   * @throws IOException if IO handling fails
   */
  DetailedSocketStatisticController getSelectedDetailedSocketStatistic() throws IOException;

  /**
   * Returns the time series controller for the current selection.
   * @param type
   *      the include type for the time series
   * @return the time series
   */
  TimeSeriesController getSelectedTimeSeriesController(IncludeType type) throws IOException;
  
  /**
   * Returns the time series controller for the called time series.
   * @param type
   *      the include type for the time series
   * @return the time series
   */
  CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType type) throws IOException;  
}
