/*
 * Compiles rule text (DRL) into Drools KieBases and keeps one per rule set name in a map guarded
 * by a read/write lock. registerRuleSet calls updateRuleFileSystemAndBuild, which skips the build
 * when the stored RuleSet matches the new text. Otherwise it fills an in-memory KieFileSystem with
 * a module model, a pom and the DRL file. It then hands off to updateRuleBuilder, which builds and
 * stores the new KieBase under the write lock. Readers (getKieBase, isRuleSetRegistered and the
 * unchanged check) reach the map only through getRuleSet, which holds the read lock just for the
 * lookup.
 */
package com.soltedex.ruleEngine.runtime.brms.admin.impl;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.brms.admin.IRepository;

import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.kie.api.KieBase;
import org.kie.api.KieServices;
import org.kie.api.builder.KieBuilder;
import org.kie.api.builder.KieFileSystem;
import org.kie.api.builder.Message;
import org.kie.api.builder.ReleaseId;
import org.kie.api.builder.model.KieBaseModel;
import org.kie.api.builder.model.KieModuleModel;
import org.kie.api.builder.model.KieSessionModel;
import org.kie.api.conf.EqualityBehaviorOption;
import org.kie.api.conf.EventProcessingOption;
import org.kie.api.io.Resource;
import org.kie.api.runtime.KieContainer;
import org.kie.internal.io.ResourceFactory;

public class DroolsRepositoryImpl implements IRepository {
    /**
     * Holds either a compiled KieBase with the length and hash of its DRL, or a failure message;
     * the size and hash let a later registration detect unchanged text without keeping the text
     * itself.
     */
    public static class RuleSet {
        private KieBase kieBase;
        private int drlSize;
        private int drlHash;
        private String faulureMessage;
        
        private RuleSet(String drl, KieBase kieBase){
            this.faulureMessage = null;
            this.kieBase = kieBase;
            this.drlSize = drl.length();
            this.drlHash = drl.hashCode();
        }
        
        /**
         * Failure form: with a non-null message, isSame is false for any text, so such an entry is
         * always rebuilt.
         */
        private RuleSet(String faulureMessage){
            this.kieBase = null;
            this.faulureMessage = faulureMessage;
            this.drlSize = 0;
            this.drlHash = 0;
        }
        public KieBase getKieBase() {
             return kieBase;
        }
        
        public String getFaulureMessage() {
            return faulureMessage;
        }
        
        private void setFaulureMessage(String faulureMessage) {
            this.faulureMessage = faulureMessage;
        }

        /**
         * Checks length, then String.hashCode, then the absence of a failure message; the text
         * itself is never compared, so equal length and equal hash count as the same DRL.
         */
        private boolean isSame(String drl) {
            if(drlSize != drl.length()){
                return false;
            }
            if(drlHash !=  drl.hashCode()){
                return false;
            }
            if(faulureMessage != null){
                return false;
            }
            return true;
        }
    }
    
    /**
     * registerRuleSet turns a fatal error into false and a non-fatal one into null.
     */
    private static class RegisterError {
        private String message;
        private boolean fatal;
        
        private RegisterError(String message, boolean fatal){
            this.message = message;
            this.fatal = fatal;
        }
        private String getMessage() {
            return message;
        }
        
        private boolean isFatal() {
            return fatal;
        }
    }
    

    /**
     * Plain HashMap: get, put and remove are done while holding the read or write lock of the
     * field below.
     */
    private Map<String, RuleSet> ruleSetMap = new HashMap<>();
    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(DroolsRepositoryImpl.class);
    /**
     * Shared by all calls on this instance: the write lock makes builds and removals one at a
     * time, while lookups can share the read lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    @Override
    public Boolean registerRuleSet(String ruleSetName, String content) {
        Boolean result;
        ruleEngineLogger.asInfo("Registering ruleSet " + ruleSetName + " in drools.");
        RegisterError error = updateRuleFileSystemAndBuild(ruleSetName, content);
       
        if(error != null){
            ruleEngineLogger.asError("Unable to register " + error.getMessage());
            // The whole DRL text is logged at info level on any failure.
            ruleEngineLogger.asInfo("drl content : " + content);

            if(error.isFatal()){
                result = false;
            } else{
                result = null;
            }
            ruleEngineLogger.asInfo("RuleSet " + ruleSetName + " is registered with problems");
        } else{
            result = true;
            ruleEngineLogger.asInfo("RuleSet " + ruleSetName + " is registered. Total number of RuleSets: " + String.valueOf(ruleSetMap.size()));
        }

        return result;
    }
    
    @Override
    public void deregisterRuleSet(String ruleSetName) {
        ruleEngineLogger.asInfo("Deregistering ruleSet " + ruleSetName + " in drools.");
        boolean locked = lockForUpdateRuleSet(ruleSetName);
        if(!locked){
            return;
        }
        ruleSetMap.remove(ruleSetName);
        unlockForUpdateRuleSet(ruleSetName);
        ruleEngineLogger.asInfo("RuleSet " + ruleSetName + " is de-registered. Total number of RuleSets: " + String.valueOf(ruleSetMap.size()));
    }
    
    
    /**
     * Returns null when the text is unchanged or was built, or a non-fatal RegisterError carrying
     * the builder text, the lock message or an exception message.
     */
    private RegisterError updateRuleFileSystemAndBuild(String ruleSetName, String content) {
        ruleEngineLogger.asInfo("Locking Drools to update file system and re-build it for " + ruleSetName );
        
        
        // Check if drl is not changed
        RuleSet oldRuleSet = getRuleSet(ruleSetName);
        if(oldRuleSet != null && oldRuleSet.isSame(content)){
            ruleEngineLogger.asInfo(".DRL for " + ruleSetName + " does not changed, no need to update");
            return null;
        }
        
        
        ruleEngineLogger.asDebug("getting KieServices  for " + ruleSetName );
        KieServices kService = KieServices.Factory.get();
        ruleEngineLogger.asDebug("got KieServices  for " + ruleSetName );
        RegisterError registerError = null;
        try
        {
            KieModuleModel kieModuleModel = kService.newKieModuleModel();
            // Only the name being registered goes in, so the generated module defines a single
            // KieBase named after it.
            Set<String> registerdRuleSets = new HashSet<>();
            
            // add ruleSet
            registerdRuleSets.add(ruleSetName);

            createKBases(registerdRuleSets, kieModuleModel);
            String kieModuleModelXML = kieModuleModel.toXML();
            // Every build uses this same release id. updateRuleBuilder resolves the container by
            // it and removes the module from the KIE repository in its finally block, while
            // holding the write lock.
            ReleaseId releaseId = kService.newReleaseId("com.soltedex.ruleEngine", "artifact", "1.0.0");
            // For example, name "pricing" gives "src/main/resources/ruleDB/pricing/pricing.drl",
            // the resources folder where the Drools builder looks for rule files.
            String fileName = getRuleFileName(ruleSetName);
            KieFileSystem kFileSystem = kService.newKieFileSystem();

            // Create module .xml 
            kFileSystem.writeKModuleXML(kieModuleModelXML);
            // kmodule.xml and a generated pom make the in-memory file system a complete module
            // identified by releaseId.
            kFileSystem.generateAndWritePomXML(releaseId);
        
            //write the rule set in a specific place defined by fileName.
            StringReader reader = new StringReader(content);
            Resource resource = ResourceFactory.newReaderResource(reader, "UTF-8");
            kFileSystem.write(fileName,resource);
            ruleEngineLogger.asDebug("updateRuleBuilder started");
            // Returns the error text, or null after a successful build.
            String error = updateRuleBuilder(kService, kFileSystem, ruleSetName, releaseId, content);
            ruleEngineLogger.asDebug("updateRuleBuilder done");
            if(error != null){
                registerError = new RegisterError(error, false);
            }
        }
        catch(Exception e){
            registerError = new RegisterError(e.getMessage(), false);
            ruleEngineLogger.asError(e);
        }
        finally{
            ruleEngineLogger.asInfo("File system update and re-build competed for " + ruleSetName);
        }
        
        // For runtime memory check
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        if(memoryMXBean != null){
            ruleEngineLogger.asDebug("HeapMemory    used : " +  String.valueOf(memoryMXBean.getHeapMemoryUsage().getUsed()));
            ruleEngineLogger.asDebug("HeapMemory     max : " +  String.valueOf(memoryMXBean.getHeapMemoryUsage().getMax()));
            // MemoryUsage.getMax may be -1 when undefined, giving a negative ratio; otherwise 512
            // MB used of 2048 MB max logs 0.25.
            Double hip= Double.valueOf(memoryMXBean.getHeapMemoryUsage().getUsed()) / Double.valueOf(memoryMXBean.getHeapMemoryUsage().getMax()); 
            ruleEngineLogger.asDebug("HeapMemory       % : " +  String.valueOf(hip));

            ruleEngineLogger.asDebug("NonHeapMemory used : " +  String.valueOf(memoryMXBean.getNonHeapMemoryUsage().getUsed()));
            ruleEngineLogger.asDebug("NonHeapMemory  max : " +  String.valueOf(memoryMXBean.getNonHeapMemoryUsage().getMax()));            
            Double nonhip= Double.valueOf(memoryMXBean.getNonHeapMemoryUsage().getUsed()) / Double.valueOf(memoryMXBean.getNonHeapMemoryUsage().getMax()); 
            ruleEngineLogger.asDebug("NonHeapMemory    % : " +  String.valueOf(nonhip));
        }
        
        return registerError;
    }
    
    /**
     * Returns the builder results text when any ERROR message exists, a message when the lock
     * cannot be taken, and null otherwise. On a build error the RuleSet stored earlier stays in
     * the map.
     */
    private String updateRuleBuilder(KieServices kService, KieFileSystem kieFileSystem, String ruleSetName, ReleaseId releaseId, String drl) throws RuntimeException {
        // Holding the write lock from buildAll through removeKieModule stops another build from
        // installing or removing a module under the shared release id meanwhile.
        boolean locked = lockForUpdateRuleSet(ruleSetName);
        if(!locked){
            return "Unable to obtain writeLock for " + ruleSetName;
        }  
        
        try {
            KieContainer kContainer;
            KieBuilder kBuilder = kService.newKieBuilder(kieFileSystem);
            ruleEngineLogger.asInfo("buildAll started for " + ruleSetName);
            kBuilder.buildAll();
            ruleEngineLogger.asInfo("buildAll done for " + ruleSetName);
            KieBase kieBase;
            RuleSet ruleSet = ruleSetMap.get(ruleSetName);

            if (kBuilder.getResults().hasMessages(Message.Level.ERROR)) {
                return kBuilder.getResults().toString();
            }

            ruleEngineLogger.asDebug("newKieContainer started");
            // Resolves the module that buildAll just installed under releaseId.
            kContainer = kService.newKieContainer(releaseId);
            ruleEngineLogger.asDebug("newKieContainer done");

            // With an empty name nothing is stored, yet the method still returns null, so
            // registerRuleSet reports true.
            if(!ruleSetName.isEmpty()){
                ruleEngineLogger.asDebug("getKieBase started");
                kieBase = kContainer.getKieBase(ruleSetName);
                ruleEngineLogger.asDebug("getKieBase done");
                // A null KieBase is only logged; the method still returns null and any earlier
                // entry stays.
                if(kieBase == null){
                    ruleEngineLogger.asError("kieBase == null");
                } else{
                    // Records the length and hash of this DRL so the next registration of the same
                    // text is skipped by isSame.
                    ruleSet = new RuleSet(drl, kieBase);
                    ruleSetMap.put(ruleSetName, ruleSet);
                }
            }

        } finally {
            // Runs on the error return as well, so the module is removed and the lock released on
            // every path past lock acquisition.
            kService.getRepository().removeKieModule(releaseId);
            unlockForUpdateRuleSet(ruleSetName);
        }

        return null;
    }
    
    /**
     * Must only be called by the thread holding the write lock; otherwise ReentrantReadWriteLock
     * throws IllegalMonitorStateException.
     */
    private void unlockForUpdateRuleSet(String ruleSetName){
        lock.writeLock().unlock();
        ruleEngineLogger.asInfo("Unlocking writeLock for " + ruleSetName);
    }
    
    /**
     * Waits up to 1 minute, warns, then waits up to 10 more, so a caller can block about 11
     * minutes. Returns false on timeout or interrupt. After an interrupt the thread's interrupt
     * status is restored.
     */
    private boolean lockForUpdateRuleSet(String ruleSetName){
        ruleEngineLogger.asInfo("Locking writeLock for " + ruleSetName);
        try{
            // The write lock is granted only once no thread holds the read lock or the write lock.
            boolean locked = lock.writeLock().tryLock(1, TimeUnit.MINUTES);
            if(!locked){
                ruleEngineLogger.asWarning("Unable to obtain writeLock for " + ruleSetName);
                locked = lock.writeLock().tryLock(10, TimeUnit.MINUTES);
                if(!locked){
                    ruleEngineLogger.asError("Unable to obtain writeLock again for " + ruleSetName);
                    return false;
                }
            }
            ruleEngineLogger.asInfo("writeLock locked for " + ruleSetName);
            return true;
        }catch(InterruptedException e){
            ruleEngineLogger.asError("InterruptedException: " + e.toString());
            Thread.currentThread().interrupt();
            return false;
        }
    }
    
    /**
     * Each name gets a KieBase model with equality behaviour, STREAM event processing, all
     * packages, and one stateful and one stateless session named after it. Only the first name in
     * iteration order is marked default, and HashSet order is unspecified.
     */
    private void createKBases(Set<String> registerdRuleSets, KieModuleModel kieModuleModel){
        boolean isDefault = true;
        ruleEngineLogger.asDebug("createKBases stated ");
        for(String ruleSetName : registerdRuleSets)
        {
            KieBaseModel kieBaseModel = kieModuleModel.newKieBaseModel(ruleSetName)
                    .setDefault(true);

            kieBaseModel.setEqualsBehavior(EqualityBehaviorOption.EQUALITY);
            kieBaseModel.setEventProcessingMode(EventProcessingOption.STREAM);
            kieBaseModel.addPackage("*");
            // Overrides the setDefault(true) above, so with the one-element set used here that
            // base and both of its sessions are defaults.
            kieBaseModel.setDefault(isDefault);

            kieBaseModel.newKieSessionModel("defaultStatefullKieSession_" + ruleSetName)
                    .setDefault(isDefault)
                    .setType(KieSessionModel.KieSessionType.STATEFUL);

            kieBaseModel.newKieSessionModel("defaultStatelessKieSession_" + ruleSetName)
                    .setDefault(isDefault)
                    .setType(KieSessionModel.KieSessionType.STATELESS);
            
            // Later bases and their sessions are not defaults, since a module can have only one
            // default of each.
            isDefault = false;
        }
        ruleEngineLogger.asDebug("createKBases done ");

    }
    
    private String getRuleFileName(String ruleSetName){
        return "src/main/resources" + "/ruleDB" + "/" + ruleSetName + "/" + ruleSetName + ".drl";
    }
    
    @Override
    public boolean isRuleSetRegistered(String ruleSetName){
        try{
            KieBase kieBase = getKieBase(ruleSetName);
            if(kieBase != null){
                return true;
            }
            return false;
        } catch(RuntimeException e){
            return false;
        }
    }
    
    @Override
    public int getRulesCount(String content) {
        int count = getRulesCount(content, 0);
        if(count > 0){
            ruleEngineLogger.asInfo("DroolsRepositoryImpl.getRulesCount: " + String.valueOf(count));
        }
        return count;
    }
    
    /**
     * Each match recurses from one past its index, so the stack depth equals the number of
     * matches. For example, rule "a" ... rule "b" finds index 0, then the second match, then none,
     * giving 1 + 1 + 0 = 2.
     */
    private int getRulesCount(String content, int start) {
        int count = 0;
        int index = content.indexOf("rule \"", start);
        if( index >= 0){
            count = 1 + getRulesCount(content, index + 1);
        }
        
        return count;
    }
        
    /**
     * Null for an unknown name, a failed-build entry, or a read lock not obtained in time.
     */
    public KieBase getKieBase (String ruleSetName){
        RuleSet ruleSet = getRuleSet(ruleSetName);
        if(ruleSet != null){
           return ruleSet.getKieBase();
        }
        return null;
    }
    
    /**
     * Waits up to 1 minute, then up to 5 more, for the read lock. It returns null on timeout or
     * interrupt, the same as for an absent name, and restores the interrupt status.
     */
    private RuleSet getRuleSet (String ruleSetName){
        
        RuleSet ruleSet;
        
        ruleEngineLogger.asDebug("Locking readLock for " + ruleSetName);
        try{
            boolean locked = lock.readLock().tryLock(1, TimeUnit.MINUTES);
            if(!locked){
                ruleEngineLogger.asWarning("Unable to obtain readLock for " + ruleSetName);
                locked = lock.readLock().tryLock(5, TimeUnit.MINUTES);
                if(!locked){
                    ruleEngineLogger.asError("Unable to obtain readLock again  for " + ruleSetName);
                    return null;
                }
                ruleEngineLogger.asDebug("readLock locked for " + ruleSetName);
            }
        }catch(InterruptedException e){
            ruleEngineLogger.asError("InterruptedException: " + e.toString());
            Thread.currentThread().interrupt();
            return null;
        }
        
        try{
            ruleSet = ruleSetMap.get(ruleSetName);
        }finally{
            // Unlocked in finally so a failing lookup cannot leave the read lock held and block
            // the write lock.
            lock.readLock().unlock();
            ruleEngineLogger.asDebug("Unlocking readLock for " + ruleSetName);
        }
        return ruleSet;
    }

}
