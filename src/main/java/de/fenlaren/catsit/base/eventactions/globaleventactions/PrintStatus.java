package de.fenlaren.catsit.base.eventactions.globaleventactions;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.CompartmentInventory;
import de.fenlaren.catsit.base.DiscreteCompartment;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.io.excel.writer.ExcelRecordMain;
import de.fenlaren.catsit.io.excel.writer.ExcelRecordSingleHostOrgan;
import de.fenlaren.catsit.io.excel.writer.ExcelWriter;
import de.fenlaren.catsit.support.LogSampleHistogram;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prints the status of the primary tumor and all related host organ compartments 
 * into a file. 
 * 
 */
public class PrintStatus extends GlobalEventAction {

    private Compartment primaryTumor;
    
    private DiscreteCompartment bloodStream;
    
    private List<HostOrgan> hostOrgans;

    // helper maps for reducing the allocation overhead
    private Map<String, Long> numberOfMetas;
    
    /**
     * Like numberOfMetas, keyed by host organ name, with the extra key "all" holding the sum over
     * every organ. resetMaps refills all three maps before each statistics run.
     */
    private Map<String, Long> numberCellsInAllMetas;
    
    private Map<String, LogSampleHistogram> sizeHistograms;
    
    private ExcelWriter excelWriter;
    
    
    /**
     * @param name event action name
     * @param primary primary tumor
     * @param blood blood stream compartment
     * @param hostOrgans list of host organ for the simulation, must include the blood stream organ
     * @param excelWriter excel writer object 
     */
    public PrintStatus(String name, Compartment primary, DiscreteCompartment blood, 
            List<HostOrgan> hostOrgans, ExcelWriter excelWriter) {
        
        super(name);
        primaryTumor = primary;
        bloodStream = blood;
        this.hostOrgans = hostOrgans;

        numberOfMetas = new HashMap<String, Long>();
        numberCellsInAllMetas = new HashMap<String, Long>();
        sizeHistograms = new HashMap<String, LogSampleHistogram>();
        
        this.excelWriter = excelWriter;
    }
   

    @Override
    public void execute(double currentTime) {
        // Must run before the records are built, because they read the maps this call refills.
        computeStatistics(currentTime);
        
        // fill buffer with main information
        ExcelRecordMain mainRecord = new ExcelRecordMain((long) currentTime,
                currentTime / 60 / 24, 
                primaryTumor.getNumberOfCells(currentTime), 
                bloodStream.getNumberOfCells(currentTime), 
                numberOfMetas.get("all"),
                numberCellsInAllMetas.get("all"), 
                sizeHistograms.get("all"));
        
        // The records carry the time in whole minutes (truncated) and in days, e.g. 2880 minutes
        // is 2.0 days.
        excelWriter.bufferMainRecord(mainRecord);

        // fill buffer with host organ information
        for (HostOrgan organ : hostOrgans) {
            // Statistics are computed for every organ, but only organs flagged for their own file
            // get a record.
            if (organ.isPrintFileForHostOrgan()) {
                String organName = organ.getName();

                ExcelRecordSingleHostOrgan organRecord = new ExcelRecordSingleHostOrgan(
                        (long) currentTime, currentTime / 60 / 24, numberOfMetas
                                .get(organName), numberCellsInAllMetas
                                .get(organName), sizeHistograms.get(organName));

                excelWriter.bufferHostOrganRecord(organ.getName(), organRecord);
            }
        }
    }
    

    /**
     * Computes all statistics.
     */
    private void computeStatistics(double time) {
        // initialize all internal values for statistics
        resetMaps();
        
        for (Compartment compartment : CompartmentInventory.getCompartments()) {
            // handle all compartments including the host organ compartments, 
            // except the primary tumor and the blood stream compartment

            if (compartment != bloodStream && compartment != primaryTumor) {
                // This name must be one of the hostOrgans names. Otherwise the map lookups below
                // return null and unboxing throws a NullPointerException.
                String organName = compartment.getHostOrganName();
                
                // compute number of cells
                long number = compartment.getNumberOfCells(time);
                
                // add to proper values, if tumor burden is greater than zero
                if (number > 0) {
                    // this host organ
                    numberOfMetas.put(organName, numberOfMetas.get(organName) + 1);
                    numberCellsInAllMetas.put(organName, 
                            numberCellsInAllMetas.get(organName) + number);
                    // Only compartments holding cells count as metastases, so empty compartments
                    // add nothing to counts or histograms.
                    sizeHistograms.get(organName).add(number);

                    // all metastases
                    numberOfMetas.put("all", numberOfMetas.get("all") + 1);
                    numberCellsInAllMetas.put("all", numberCellsInAllMetas.get("all") + number);
                    sizeHistograms.get("all").add(number);
                }
            }
        }
    }
    
    
    /**
     * Initializes all internal values
     */
    private void resetMaps() {
        // in order to create the histogram we have to set the
        // range (in decades) and the granularity (buckets per decade)
        final int BUCKETS_PER_DECADE = 10;
        // Each histogram spans 12 decades at 10 buckets per decade.
        final int decades = 12;

        for (HostOrgan organ : hostOrgans) {
            String organName = organ.getName();
            
            numberOfMetas.put(organName, 0L);
            numberCellsInAllMetas.put(organName, 0L);
            // New histogram objects are made on every call rather than reused. Any histogram a
            // buffered record still references keeps its earlier samples.
            sizeHistograms.put(organName, new LogSampleHistogram(decades, BUCKETS_PER_DECADE));
        }
        
        // The totals share the maps with the organ entries, so a host organ named "all" would
        // collide with them.
        numberOfMetas.put("all", 0L);
        numberCellsInAllMetas.put("all", 0L);
        sizeHistograms.put("all", new LogSampleHistogram(decades, BUCKETS_PER_DECADE));
    }
}
