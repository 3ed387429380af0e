/*
 * Chooses cluster sizes and link bandwidths for a workflow and writes them out as a VXDL
 * virtual-infrastructure description. run builds a strategy editor for strategy 0, 1 or 2.
 * runOptimization then tunes bandwidths, and for strategy 2 also per-processor resource counts, by
 * minimizing a cost model, and stores the result in that editor. Strategies 0 and 1 search one
 * shared bandwidth with a Brent-style line search, and each evaluation runs the whole workflow in
 * simulation mode. Strategy 2 walks the workflow level by level, tries resource counts and fits
 * per-link bandwidths with a restarted Nelder-Mead search on an analytic cost. The
 * ResourcesSimulator in resdist is the shared state: the optimizers write into it and
 * generateVXDLDocument reads from it, so the document can only be written after optimization.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.common.Constants;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.exceptions.WorkflowException;
import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.ProcExecInfo;
import fr.callalin.i3s.moteur2.execution.ResourcesSimulator;
import fr.callalin.i3s.moteur2.execution.TimeSimulator;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VXDLGeneration{

    private Workflow workflow;
    /**
     * Number of resources, passed to the ResourcesSimulator when one is built and multiplied by
     * the per-resource rate in the simulated cost functions.
     */
    private int rnb;
    /**
     * Chooses the branch in run, runOptimization and generateVXDLDocument: 0 and 1 optimize one
     * shared bandwidth, 2 optimizes each workflow level separately.
     */
    private int strategy;
    private Strategy strategyPanel;
    private String vxdlfile;

    /**
     * Assigned by runOptimization; the cost functions, runSimulator and the document writers all
     * read its links, cluster sizes and execution levels, so they only work once it is set.
     */
    private ResourcesSimulator resdist=null;

    /**
     * Cost of one simulated run with vars as per-link bandwidths: a fixed rate of 0.2 per resource
     * and 0.2 per bandwidth unit, multiplied by the simulated execution time.
     */
    class NaiveFunction implements OptimizationFunction {

        public NaiveFunction(){
        }

        public double getValue(double[] vars){
            // Must come before the loop below: runSimulator writes vars into the links, so the
            // bandwidths summed next are the ones just simulated.
            double execTime=runSimulator(vars);
            double bwdCost=0;
            double cr=0.2;
            double cb=0.2;
            Iterator it=resdist.getLinks().iterator();
            while(it.hasNext()){
                Link link_t=(Link)it.next();
                bwdCost+=cb*link_t.getBandwidth();
            }
            // Example: rnb=10 and links at 4 and 6 give (10*0.2+0.2*10)*execTime = 4*execTime.
            double cost=(rnb*cr+bwdCost)*execTime;
            return cost;
        }
    }

    /**
     * Same cost shape as NaiveFunction, but with the rates taken from vars: vars[0] is the
     * per-resource rate, vars[1] the per-bandwidth rate and the rest are bandwidths.
     * optimize1DFunction calls it with {0.2,0.2,x}, so the single bandwidth x is applied to every
     * link.
     */
    class OneBandwidthFunc implements OptimizationFunction {

        public OneBandwidthFunc(){
        }

        public double getValue(double[] vars){
            // Drops the two rate entries; a three-entry vars leaves a one-element array, which
            // runSimulator applies to all links.
            int size=vars.length-2;
            double[] bwd=new double[size];
            for(int i=0;i<size;i++){
                bwd[i]=vars[i+2];
            }

            double execTime=runSimulator(bwd);
            double bwdCost=0;
            Iterator it=resdist.getLinks().iterator();
            while(it.hasNext()){
                Link link_t=(Link)it.next();
                bwdCost+=vars[1]*link_t.getBandwidth();
            }
            // Example: rnb=8, both rates 0.2 and three links at 5 after simulation give
            // (8*0.2+0.2*15)*execTime = 4.6*execTime.
            double cost=(rnb*vars[0]+bwdCost)*execTime;
            return cost;
        }
    }

    /**
     * Analytic cost for one workflow level, with no simulation. Processor i gets mi[i] resources
     * and its own bandwidth, and the level lasts as long as its slowest processor.
     */
    class SmartFunction implements OptimizationFunction {

        private LinkedList<Processor> levels=new LinkedList<Processor>();
        private int[] mi;

        /**
         * Copies the processors and the first levels.size() counts. runSmartOptimization goes on
         * mutating its own list and array, and those changes do not reach this instance. _mi must
         * have at least that many entries.
         */
        public SmartFunction(LinkedList<Processor> _levels,int[] _mi){
            Iterator it=_levels.iterator();
            while(it.hasNext()){
                levels.add((Processor)it.next());
            }

            int size=levels.size();
            mi=new int[size];
            for(int i=0;i<size;i++){
                mi[i]=_mi[i];
            }
        }

        /**
         * _bwd[i] is the bandwidth of processor i and is used as a divisor;
         * runDownhillSimplexMethod only calls getValue when every entry is positive.
         */
        public double getValue(double[] _bwd){
            int size=levels.size();
            int n=ClientPreferences.getPreferences().getNInputs();
            double[] t=new double[size];
            for(int i=0;i<size;i++){
                int turns=0;
                // Rounds n/mi[i] up to the number of rounds needed to push n inputs through mi[i]
                // resources; n=10 and mi=3 give 4. The counts from runSmartOptimization are at
                // least 1.
                if(n%mi[i]==0)
                    turns=n/mi[i];
                else
                    turns=n/mi[i]+1;
                // Each round costs compute time plus data/bandwidth transfer time; 4 rounds with
                // time 2, data 6 and bandwidth 3 give 4*(2+2)=16.
                t[i]=turns*(levels.get(i).getTime()+levels.get(i).getData()/_bwd[i]);
            }

            // The processors of a level run side by side, so the level's duration is the largest
            // per-processor time; an empty level leaves 0.
            double max=0;
            for(int i=0;i<size;i++){
                if(max<t[i])
                    max=t[i];
            }

            double cr=0.2;
            double cb=0.2;
            double cr_t=0;
            double cb_t=0;
            // Every resource and every bandwidth unit is billed 0.2 for the whole level duration;
            // mi={2,1}, bwd={3,1} and max=16 give 9.6+12.8=22.4.
            for(int i=0;i<size;i++){
                cr_t+=mi[i]*cr*max;
                cb_t+=_bwd[i]*cb*max;
            }
            return cr_t+cb_t;
        }
    }

    /**
     * Only stores the arguments; nothing is optimized or written until run is called.
     */
    public VXDLGeneration(Workflow _workflow, int _rnb, int _strategy,String vxdlfile){
        workflow=_workflow;
        rnb=_rnb;
        strategy=_strategy;
        this.vxdlfile=vxdlfile;
    }

    /**
     * Applies bwd to the links of resdist, runs the whole workflow once in simulation mode and
     * returns the simulated execution time. A one-element bwd sets every link to that value.
     * Otherwise entry i goes to the i-th link in iteration order, so bwd needs at least as many
     * entries as there are links.
     */
    private double runSimulator(double[] bwd){
        if(bwd.length==1)
        {
            Iterator it=resdist.getLinks().iterator();
            while(it.hasNext()){
                Link link_t=(Link)it.next();
                link_t.setBandwidth(bwd[0]);
            }
        }else{
            int i=0;
            Iterator it=resdist.getLinks().iterator();
            while(it.hasNext()){
                Link link_t=(Link)it.next();
                System.out.print(bwd[i]+" ");
                link_t.setBandwidth(bwd[i++]);
            }
            System.out.println();
        }

       // The simulation runs in this JVM, where the workflow takes TimeSimulator on resdist. The
       // simulated time is read from TimeSimulator once the workflow's listeners are told the run
       // has ended (TimeSimulator sets it before that).
       ClientPreferences prefs=ClientPreferences.getPreferences();
       // The latch makes this method block until the listener sees executionCompleted, so the time
       // read at the end belongs to this run.
       final CountDownLatch end=new CountDownLatch(1);
       WorkflowListener listener=new WorkflowListener(){
           public void executionStarted(Workflow w, int id, int key){}
           public void executionCompleted(Workflow w, boolean completed){ end.countDown(); }
           public void processorRun(Workflow w, Processor p){}
           public void processorFailed(Workflow w, Processor p, int n, boolean completed, String error){}
           public void processorRan(Workflow w, Processor p, int n, boolean completed, DataLine line,
                   HashMap<OutputPort, Data> produced){}
           public void processorReceived(Workflow w, Processor p, String port, DataItem item){}
       };
       workflow.addListener(listener);
       try {
           workflow.execute(0, Constants.ExecutionMode.SIMULATION, prefs.getNInputs(), prefs.getNArrayItems(),
                   prefs.getMean(), prefs.getStDev(), prefs.isRandomInput(), null, new Log(prefs.getLogLevel()));
       } catch (WorkflowException ex) {
           Logger.getLogger(VXDLGeneration.class.getName()).log(Level.SEVERE, null, ex);
           end.countDown(); // no run to wait for
       }

       try {
           // If the wait is interrupted, the error is logged and the method goes on to return
           // whatever execution time TimeSimulator holds.
           end.await();
       } catch (InterruptedException ex) {
           Logger.getLogger(VXDLGenerationFrame.class.getName()).log(Level.SEVERE, null, ex);
       }
       // Each optimization calls this method many times, so the listener is removed to keep
       // listeners from piling up on the workflow.
       workflow.removeListener(listener);
        return TimeSimulator.getExecTime();
    }

    /**
     * Binds resdist, then fills stra_t with the bandwidths chosen by the method for the current
     * strategy. For strategy 2, runSmartOptimization also writes the chosen cluster sizes and
     * bandwidths into resdist.
     */
    private void runOptimization(Strategy stra_t){
        // Reuses the simulator from the static getter when one exists; otherwise builds one from
        // the workflow, strategy, rnb and the editor's links. stra_t is only read on that second
        // path.
        if(ResourcesSimulator.getResourcesSimulator()==null)
            resdist=new ResourcesSimulator(workflow, strategy, rnb, stra_t.getLinks());
        else
            resdist=ResourcesSimulator.getResourcesSimulator();

        double bwd_tmp;
        switch(strategy){
            case 0:
                OneBandwidthFunc fifofunc=new OneBandwidthFunc();
                // for this function, the one dimension minimization methods can be used
                bwd_tmp=optimize1DFunction(fifofunc);
                // The editor receives the one bandwidth chosen for all links as a one-element
                // array.
                double[] optBwd1={bwd_tmp};
                stra_t.setBandwidth(optBwd1);
                System.out.println("Optimal bandwidth: "+bwd_tmp);
                break;
            case 1:
                boolean simple=true;
                if(simple){
                    OneBandwidthFunc naiveSimple=new OneBandwidthFunc();
                    bwd_tmp=optimize1DFunction(naiveSimple);
                    double[] optBwd2=new double[1];
                    optBwd2[0]=bwd_tmp;
                    stra_t.setBandwidth(optBwd2);
                    System.out.println("Optimal bandwidth: "+bwd_tmp);
                }else{
                    NaiveFunction naiveComplex=new NaiveFunction();
                    int size=resdist.getLinks().size();
                    double[] bwd=new double[size];
                    for(int j=0;j<size;j++)
                        bwd[j]=0.5;

                    double tryCost=runDownhillSimplexMethod(naiveComplex,bwd);
                    stra_t.setBandwidth(bwd);
                    System.out.println("Optimal cost: "+tryCost);
                }
                break;
            case 2:
                // runSmartOptimization records its choices in resdist rather than returning them,
                // so the bandwidths are read back from resdist's links in their iteration order.
                runSmartOptimization();

                double[] optBwd3=new double[resdist.getLinks().size()];
                Iterator it=resdist.getLinks().iterator();
                int j=0;
                while(it.hasNext()){
                    Link link=(Link)it.next();
                    optBwd3[j++]=link.getBandwidth();
                }
                stra_t.setBandwidth(optBwd3);
                // one simulated run on the chosen allocation, for the timeline of the window
                runSimulator(optBwd3);
                break;
            default:
                break;

        }
    }

    /**
     * For each workflow level, starting at 1, tries every assignment of resource counts to that
     * level's processors whose total fits in resdist.getTotalNbRes(). For each assignment it fits
     * bandwidths with the simplex search on SmartFunction, and it writes the cheapest valid choice
     * into resdist.
     */
    private void runSmartOptimization(){
           int level=1;

           boolean stop=false;
           LinkedList<Processor> levels=new LinkedList<Processor>();
           while(!stop){
                levels.clear();
                // Each level is rebuilt from resdist's execution info by level number, so the
                // first number with no processor ends the whole loop, even if higher numbers
                // exist.
                Iterator it=resdist.getExecInfo().iterator();
                while(it.hasNext()){
                    ProcExecInfo procInfo=(ProcExecInfo)it.next();
                    if(procInfo.getLevel()==level)
                        levels.add(procInfo.getProcessor());
                }
                if(levels.isEmpty()){
                    stop=true;
                    break;
                }
                int size=levels.size();

                // Counting starts at one resource per processor. optCost is reset for every level,
                // so each level is optimized on its own.
                int[] mi=new int[size];
                for(int i=0;i<size;i++)
                    mi[i]=1;

                double[] bwd=new double[size];
                double optCost=Double.MAX_VALUE;
                boolean exit=false;
                while(!exit){
                    // Each candidate starts the search from 0.1 on every link, so its result does
                    // not depend on the previous candidate's bandwidths.
                    for(int i=0;i<size;i++)
                        bwd[i]=0.1;

                    SmartFunction smartFunc=new SmartFunction(levels,mi);

                    double tryCost=runDownhillSimplexMethod(smartFunc,bwd);
                    // A result is kept only if it beats the best so far, is positive and has all
                    // bandwidths positive. A search that never reached a positive point returns
                    // Double.MAX_VALUE, which cannot beat the starting optCost.
                    if(optCost>tryCost&&tryCost>0){

                        boolean ok=true;
                        for(int i=0;i<size;i++)
                            ok=ok&&(bwd[i]>0);
                        if(ok){
                            for(int l=0;l<size;l++){
                                // Written per processor name, so the last accepted candidate of
                                // each level is what generateVXDLDocument and generateTimeline
                                // later read.
                                resdist.setClusterResNumber(levels.get(l).getName(), mi[l]);
                                resdist.setLinkBandwidth(levels.get(l).getName(), bwd[l]);
                            }

                            optCost=tryCost;
                        }
                    }
                    int nb=0;
                    for(int i=0;i<size;i++)
                        nb=nb+mi[i];
                    
                    int m=resdist.getTotalNbRes();
                    int j;
                    // Advances mi like an odometer from the last position. nb holds the sum of
                    // mi[0..j] at each test, and nb+(size-j)<=m checks that raising mi[j] and
                    // resetting every later count to 1 keeps the total within m. With two
                    // processors and m=4 the order is (1,1),(1,2),(1,3),(2,1),(2,2),(3,1), and
                    // then the loop ends.
                    for(j=size-1;j>=0;j--){
                        if(nb+(size-j)<=m){
                            mi[j]++;
                            break;
                        }
                        else{
                            nb=nb-mi[j];
                            for(int k=j;k<size;k++)
                                 mi[k]=1;
                        }
                    }
                    // j<0 means even the first count could not be raised, so every combination has
                    // been tried. The all-ones start is evaluated even when its total exceeds m.
                    if(j<0)
                        exit=true;
                }
                level++;
           }
    }

    /**
     * Brent-style minimization of func over one bandwidth in [0.1, 50] to a tolerance of 0.01. It
     * mixes golden-section steps with parabolic fits through the three best points x, w and v, and
     * returns the best bandwidth x found. Each trial point costs one func evaluation, which for
     * OneBandwidthFunc is a full simulated run.
     */
    private double optimize1DFunction(OptimizationFunction func){
        // Layout expected by OneBandwidthFunc: per-resource rate 0.2, per-bandwidth rate 0.2, then
        // the bandwidth under test, which is rewritten before each evaluation.
        double[] vars={0.2,0.2,1};
        double a=0.1; // lower bound
        double b=50; // upper bound
        double tol=0.01; // tolerance
        // About 0.381966, the fraction of an interval that a golden-section step moves into.
        double c=0.5*(3-Math.sqrt(5)); // golden section ratio
        /*  a and b are the current bounds; the minimum is between them.
        d is the last step taken.
        */
        double d=0,v,w,x,e=0;
        double eps=1.2e-16;
        double xm,p,q,r,tol1,t2,u,fu,fv,fw,fx;

        tol1=eps+1;     /* is a number slightly greater than 1 */
        eps=Math.sqrt(eps);         /* square root of the machine precision */
        v=a+c*(b-a);        /* first step - always gold section */
        w=v; x=v;                /* .......  */
        e=0;                 /* it will be distance moved on step before last */
        // x starts at 0.1+0.381966*49.9, about 19.16, and is placed in the bandwidth slot before
        // the first evaluation.
        vars[2]=x;

        // Non-positive bandwidths are never simulated; they score the largest double, so they can
        // never become the best point.
        if(x>0){
            fx=func.getValue(vars);
        }else
            fx=Double.MAX_VALUE;

        fv=fx; fw=fx;       /* all the same as yet */

        xm=0.5*(a+b);
        // The tolerance grows with |x|: with eps near 1.1e-8 and x about 19, tol1 is about 0.0033
        // and t2 about 0.0067. The loop below only stops once b-a is at most 2*t2, about 0.013,
        // and x is near the midpoint.
        tol1=eps*Math.abs(x)+tol/3;
        t2=2*tol1;

  // check the stopping criterion
        while(Math.abs(x-xm)>(t2-0.5*(b-a)))
        {
            p=0;
            q=0;
            r=0;
            // A parabola is fitted only after a previous step longer than tol1; p/q is then the
            // step to the vertex of the parabola through x, w and v. e takes the last step d and r
            // keeps the step before it.
            if(Math.abs(e)>tol1) {   //  fit a curve
               r=(x-w)*(fx-fv);
               q=(x-v)*(fx-fw);
               p=(x-v)*q-(x-w)*r;
               q=2*(q-r);
               if(q>0) {
                   p=-p;
                } else {
                   q=-q;
                }
               r=e;
               e=d;
            }


            // The parabolic step is refused if it is not smaller than half the step before last,
            // or if it would land outside (a, b). When no fit was made, p, q and r are all 0, so
            // the first test holds and a golden-section step is taken.
            if( (Math.abs(p)>=Math.abs(0.5*q*r)) ||
                            (p<=q*(a-x)) || (p>=q*(b-x)) ) { // a golden-section step is forced
                // The golden-section step goes a fraction c into the larger of the two parts of
                // the bracket on either side of x.
                if(x<xm) {
                    e=b-x;
                } else {
                    e=a-x;
                }

                d=c*e;
            } else { // a parabolic interpolation step


                d=p/q;
                u=x+d;
                // A parabolic point within t2 of either bound is replaced by a step of tol1
                // towards the midpoint.
                if( ((u-a)<t2) || (b-u)<t2) {
                    d=tol1;
                    if(x>=xm) {
                        d=-d;
                    }
                }
            }
            // the function must not be evaluated too close to x
            if(Math.abs(d)>=tol1) {
                u=x+d;
            }else if(d>0) {
                u=x+tol1;
            } else {
                u=x-tol1;
            }

            // u goes into the bandwidth slot; a non-positive u scores the largest double, as at
            // the start.
            vars[2]=u;
            if(u>0)
                fu=func.getValue(vars);
            else
                fu=Double.MAX_VALUE;

  // update a, b, v, w and x
            if(fx<=fu) {
                // When u is no better than x, it becomes the new bound on its side of x, shrinking
                // the bracket.
                if(u<x) {
                    a=u;
                } else {
                    b=u;
                }
            }


            // When u is at least as good, x becomes the bound on the far side, the three best
            // points shift down and u becomes the new x.
            if(fu<=fx){
                if(u<x){
                   b=x;
                } else {
                   a=x;
                }
                v=w;   fv=fw;
                w=x;   fw=fx;
                x=u;   fx=fu;
                xm=0.5*(a+b);
                tol1=eps*Math.abs(x)+tol/3;
                t2=2*tol1;
                continue;
            }else if( (fu<=fw) || (w==x)){
                v=w;   fv=fw;
                w=u;   fw=fu;
                xm=0.5*(a+b);
                tol1=eps*Math.abs(x)+tol/3;
                t2=2*tol1;
                continue;
            } else if( (fu<=fv) || (v==x) || (v==w) ){
                v=u;   fv=fu;
                xm=0.5*(a+b);
                tol1=eps*Math.abs(x)+tol/3;
                t2=2*tol1;
                continue;
            }

            // point is ignored
            xm=0.5*(a+b);
            tol1=eps*Math.abs(x)+tol/3;
            t2=2*tol1;
        }

        return x;
    }

    // Minimizes func with the Nelder-Mead downhill simplex method starting from vars;
    // vars receives the best point found and its cost is returned
    private double runDownhillSimplexMethod(OptimizationFunction func, double[] vars){
        // Returns the cost of the best vertex from the last restart. vars is scratch space for
        // every trial point and holds the best vertex only at the end of each restart.
        double optcost=0;

        int size=vars.length;
        double[] MdX=new double[size];
        double[][] MP=new double[size+1][size];
        double[] Pb=new double[size];
        double[] Pr=new double[size];
        double[] Prr=new double[size];
        double[] Y=new double[size+1];

        // Initial step per coordinate, used to build each restart's simplex around the current
        // start point.
        for(int i=0;i<size;i++){
            MdX[i]=0.1;
        }


        int MPTS=size+1; //The point number of Nelder-Mead Simple

        MPTS=size+1;
        // Reflection, contraction and expansion coefficients; Rmp is the vertex count as a double.
        double Al=1;
        double Bt=0.5;
        double Gm=2;
        double Rmp=MPTS;
        int ITR0=0;
        int ITR1=0;
        // At most 60 restarts of at most 100 steps each, so up to 6000 simplex steps per call,
        // each needing between one and five evaluations.
        int MITR=100;
        int NITR=60;

        while(ITR1<NITR){
            ITR0=0;
            // Every vertex starts at vars, and vertex i moves along coordinate i by 0.09 to 0.11.
            // Vertex size stays at vars itself, giving size+1 vertices.
            for(int i=0;i<size;i++){
                for(int j=0;j<=size;j++){
                    MP[j][i]=vars[i];        //vertex of index j
                }
                MP[i][i]+=MdX[i]*(0.9+0.2*Math.random()); // random perturbation of vertex i
            }
            // A vertex with a non-positive coordinate scores the largest double instead of being
            // evaluated, which pushes the search back towards positive values.
            for(int j=0; j<=size; j++){
                boolean positive=true;
                for(int i=0;i<size;i++){
                    vars[i]=MP[j][i];
                    positive=positive&&(vars[i]>0);
                }
                if(positive)
                    Y[j]=func.getValue(vars);
                else
                    Y[j]=Double.MAX_VALUE;
            }

            while(ITR0<MITR){
                int iLo, iHi, iNHi;
                double Yavr,Ypr,Yprr;
                double xa,xb,xc,xd,lMin;

                // iHi and iNHi are seeded from the first two vertices so they start out ordered;
                // the scan then finds the lowest, highest and second-highest values.
                Yavr=0.0;iLo=0;
                if(Y[0]>Y[1]){
                    iHi=0;iNHi=1;
                }else{
                    iHi=1;iNHi=0;
                }

                for(int i=0;i<MPTS;i++){
                    Yavr+=Y[i];
                    if(Y[i]<Y[iLo]){iLo=i;}
                    if(Y[i]>Y[iHi]){iNHi=iHi;iHi=i;}
                    else if(Y[i]>Y[iNHi]&&i!=iHi){iNHi=i;}
                }
//RTol is the relative difference between the high and low values of the simplex
double RTol=2*Math.abs(Y[iHi]-Y[iLo])/(Math.abs(Y[iHi])+Math.abs(Y[iLo]));

ITR0+=1;

//Yavr is the simplex mean
Yavr/=Rmp;

for(int j=0;j<size;j++){
    Pb[j]=0;
}
// Sums every vertex except the highest; dividing by size (the number of vertices left) gives their
// centroid.
for(int i=0;i<MPTS;i++){
  if(i!=iHi){
      for(int j=0;j<size;j++)
          Pb[j]+=MP[i][j];
  }
}
// With Al=1 the reflection is Pr=2*Pb-MP[iHi]; a centroid of 1.0 and a worst vertex of 1.4 give
// 0.6.
for(int j=0;j<size;j++){
    //Pb is the geometric centre of the simplex without the highest point
    Pb[j]/= (double)size;
//find reflected point Pr
    Pr[j]=(1+Al)*Pb[j]-Al*MP[iHi][j];
}

// Every evaluation below has the same positivity guard.
boolean positive=true;
for(int j=0;j<size;j++){
    vars[j]=Pr[j];
    positive=positive&&(vars[j]>0);
}
if(positive)
    Ypr=func.getValue(vars);
else
    Ypr=Double.MAX_VALUE;

// The reflected point is the new best, so an expansion Prr=2*Pr-Pb is tried (0.2 in the example
// above). Whichever of the two scores lower replaces the worst vertex.
if (Ypr<=Y[iLo]){
//If we have found a better minimum we
//want to extend along our searching direction

for(int j=0;j<size;j++){
    Prr[j]=Gm*Pr[j]+(1-Gm)*Pb[j];
}

positive=true;
for(int j=0;j<size;j++){
    vars[j]=Prr[j];
    positive=positive&&(vars[j]>0);
}
if(positive)
    Yprr=func.getValue(vars);
else
    Yprr=Double.MAX_VALUE;

if(Ypr>Yprr){
    for(int j=0; j<size; j++)
              MP[iHi][j]=Prr[j]; /* then the prr replaces this point*/
              Y[iHi]=Yprr;
}else{
    for(int j=0; j<size; j++)
              MP[iHi][j]=Pr[j];
              Y[iHi]=Ypr;
}
continue;
} else if(Ypr>=Y[iNHi]){
//The reflected point is worse than the second highest point,
//so we try an intermediate point between the highest point and the centre
if(Ypr<Y[iHi]){
    for(int j=0; j<size; j++)
              MP[iHi][j]=Pr[j];
              Y[iHi]=Ypr;
}

// Contraction halfway between the worst vertex and the centroid, 1.2 in the example. MP[iHi] may
// already be the reflected point if that improved on it.
for(int j=0;j<size;j++){
    Prr[j]=Bt*MP[iHi][j]+(1-Bt)*Pb[j];
}

positive=true;
for(int j=0;j<size;j++){
    vars[j]=Prr[j];
    positive=positive&&(vars[j]>0);
}
if(positive)
    Yprr=func.getValue(vars);
else
    Yprr=Double.MAX_VALUE;

if(Yprr<Y[iHi]){
    for(int j=0; j<size; j++)
              MP[iHi][j]=Prr[j]; /* then the prr replaces this point*/
              Y[iHi]=Yprr;
    continue;
}else{
   // The contraction failed, so the midpoint of the worst and best vertices is tried next.
   for(int j=0;j<size;j++){
      Pr[j]=.5*(MP[iHi][j]+MP[iLo][j]);
   }

  positive=true;
  for(int j=0;j<size;j++){
    vars[j]=Pr[j];
    positive=positive&&(vars[j]>0);
  }
  if(positive)
    Ypr=func.getValue(vars);
  else
    Ypr=Double.MAX_VALUE;

if(Ypr<Y[iHi]){
     for(int j=0; j<size; j++)
              MP[iHi][j]=Pr[j]; /* then the pr replaces this point*/
     Y[iHi]=Ypr;
     continue;
}else{

for(int j=0;j<size;j++){
    // Next comes the worst vertex reflected through the best one, 2*best-worst.
    Prr[j]=-MP[iHi][j]+2*MP[iLo][j];
}

positive=true;
for(int j=0;j<size;j++){
    vars[j]=Prr[j];
    positive=positive&&(vars[j]>0);
}
if(positive)
    Yprr=func.getValue(vars);
else
    Yprr=Double.MAX_VALUE;

if (Yprr<Y[iHi]){
   for(int j=0; j<size; j++)
     MP[iHi][j]=Prr[j]; /* then the prr replaces this point*/
     Y[iHi]=Yprr;
     continue;
}else{
              /* try a inverse parabola */
  xa=3*Y[iHi]-8*Ypr+6*Y[iLo]-Yprr;
  // Last resort: xa, xb and xc are quadratic coefficients built from the scores at the worst
  // vertex, the midpoint, the best vertex and the point through the best. lMin is a root of
  // xa*l^2+xb*l+xc and weights worst (l=1) against best (l=0).
  xb=Y[iHi]-2*Y[iLo]+Yprr;
  xc=-0.5*Y[iHi]+8.0*Ypr/3.0-2*Y[iLo]+Yprr/6;
  xd=xb*xb-4*xa*xc;

// With no positive discriminant, the worst vertex is copied onto the best; the next restart
// rebuilds the simplex around the best point.
if(xd<=0){
  for(int j=0; j<size; j++)
              MP[iHi][j]=MP[iLo][j]; /* try doing better new simple */
              Y[iHi]=Y[iLo];
  continue;
}

lMin=.5*(-xb-(Math.sqrt(xd)))/xa; /*place of minimum */

for(int j=0;j<size;j++){
    Pr[j]=lMin*MP[iHi][j]+(1-lMin)*MP[iLo][j];
}

positive=true;
for(int j=0;j<size;j++){
    vars[j]=Pr[j];
    positive=positive&&(vars[j]>0);
}
if(positive)
    Ypr=func.getValue(vars);
else
    Ypr=Double.MAX_VALUE;

  if(Ypr<Y[iHi]){
      for(int j=0; j<size; j++)
              MP[iHi][j]=Pr[j]; /* then the pr replaces this point*/
     Y[iHi]=Ypr;
     continue;
  }else{
      for(int j=0; j<size; j++)
              MP[iHi][j]=MP[iLo][j]; /* try doing better new simple */
     Y[iHi]=Y[iLo];
     continue;
   }
 }
 }
}
}else{
//better than the second highest point,
//so we should use it
for(int j=0; j<size; j++){
    // The reflected point lies between the best and second-highest scores, so it simply replaces
    // the worst vertex.
    MP[iHi][j]=Pr[j];
}
Y[iHi]=Ypr;
}
            }
            // After a restart the best vertex goes into vars, where it is both the centre of the
            // next restart and, after the last one, the caller's answer.
            int iLo=0;
            for(int i=0;i<MPTS;i++){
                if(Y[i]<Y[iLo])
                    iLo=i;
            }
            for(int i=0;i<size;i++){
                vars[i]=MP[iLo][i]; /* the best vertex is the next start point */
            }
            ITR1+=1;
            optcost=Y[iLo];
        }

return optcost;
    }

    /**
     * Writes the VXDL description to vxdlfile, replacing its contents: a fixed header and database
     * resource, cluster groups whose min and max are both the cluster size from resdist, a virtual
     * topology of links chosen by strategy and, for strategy 2, one timeline per level. An
     * IOException is logged, not thrown.
     */
    private void generateVXDLDocument(){
        try {
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(vxdlfile)),false);
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write("<vxdl:description xmlns:vxdl=\"http://www.ens-lyon.fr/LIP/RESO/Software/vxdl#\">\n");
            out.write("    <vxdl:virtualInfrastructure>\n");
            out.write("        <vxdl:id>VirtualInfrastructure</vxdl:id>\n");
            out.write("        <vxdl:startDate>2010-02-20 10:00:00</vxdl:startDate>\n");
            out.write("        <vxdl:totalTime>2</vxdl:totalTime>\n");
            out.write("        <vxdl:totalTimeUnit>hrs</vxdl:totalTimeUnit>\n");
            out.write("        <vxdl:resource>\n");
            out.write("            <vxdl:id>database</vxdl:id>\n");
            out.write("            <vxdl:ramMemory>\n");
            out.write("                <vxdl:min>512</vxdl:min>\n");
            out.write("                <vxdl:minUnit>GB</vxdl:minUnit>\n");
            out.write("            </vxdl:ramMemory>\n");
            out.write("        </vxdl:resource>\n");

            // Strategy 0 describes one cluster named Workflow; any other strategy gets one cluster
            // per workflow processor, each sized by resdist under that name.
            if(strategy==0){
                int size=resdist.getClusterResNumber("Workflow");
                
                out.write("        <vxdl:group>\n");
                out.write("            <vxdl:name>Workflow</vxdl:name>\n");
                out.write("            <vxdl:size>\n");
                out.write("                <vxdl:min>"+size+"</vxdl:min>\n");
                out.write("                <vxdl:max>"+size+"</vxdl:max>\n");
                out.write("            </vxdl:size>\n");
                out.write("            <vxdl:resource>\n");
                out.write("                <vxdl:name>Nodes-Workflow</vxdl:name>\n");
                out.write("                <vxdl:function>\n");
                out.write("                    <vxdl:name>computing</vxdl:name>\n");
                out.write("                </vxdl:function>\n");
                out.write("                <vxdl:cpuFrequency>\n");
                out.write("                    <vxdl:name>computing</vxdl:name>\n");
                out.write("                    <vxdl:min>2</vxdl:min>\n");
                out.write("                    <vxdl:minUnit>GHz</vxdl:minUnit>\n");
                out.write("                </vxdl:cpuFrequency>\n");
                out.write("            </vxdl:resource>\n");
                out.write("        </vxdl:group>\n");
            }else{
                Iterator it=workflow.getProcessors().iterator();
                while(it.hasNext()){
                    Processor proc=(Processor)it.next();
                    int size=resdist.getClusterResNumber(proc.getName());

                    out.write("        <vxdl:group>\n");
                    out.write("            <vxdl:name>"+proc.getName()+"</vxdl:name>\n");
                    out.write("            <vxdl:size>\n");
                    out.write("                <vxdl:min>"+size+"</vxdl:min>\n");
                    out.write("                <vxdl:max>"+size+"</vxdl:max>\n");
                    out.write("            </vxdl:size>\n");
                    out.write("            <vxdl:resource>\n");
                    out.write("                <vxdl:name>Nodes-"+proc.getName()+"</vxdl:name>\n");
                    out.write("                <vxdl:function>\n");
                    out.write("                    <vxdl:name>computing</vxdl:name>\n");
                    out.write("                </vxdl:function>\n");
                    out.write("                <vxdl:cpuFrequency>\n");
                    out.write("                    <vxdl:name>computing</vxdl:name>\n");
                    out.write("                    <vxdl:min>2</vxdl:min>\n");
                    out.write("                    <vxdl:minUnit>GHz</vxdl:minUnit>\n");
                    out.write("                </vxdl:cpuFrequency>\n");
                    out.write("            </vxdl:resource>\n");
                    out.write("        </vxdl:group>\n");
                }
            }
            out.write("    </vxdl:virtualInfrastructure>\n");
            out.write("    <vxdl:virtualTopology>\n");
            out.write("        <vxdl:id>VirtualNetwork</vxdl:id>\n");

            Iterator it;
            switch(strategy){
                // Strategy 0 writes a single link from the database to the Workflow cluster, using
                // the first link's bandwidth as the minimum; getFirst needs at least one link.
                case 0:
                    out.write("        <vxdl:link>\n");
                    out.write("            <vxdl:id>lv 1</vxdl:id>\n");
                    out.write("            <vxdl:bandwidth>\n");
                    out.write("                <vxdl:min>"+resdist.getLinks().getFirst().getBandwidth()+"</vxdl:min>\n");
                    out.write("                <vxdl:minUnit>Mbps</vxdl:minUnit>\n");
                    out.write("            </vxdl:bandwidth>\n");
                    out.write("            <vxdl:direction>bi</vxdl:direction>\n");
                    out.write("            <vxdl:pair>\n");
                    out.write("                <vxdl:source>database</vxdl:source>\n");
                    out.write("                <vxdl:destination>Workflow</vxdl:destination>\n");
                    out.write("            </vxdl:pair>\n");
                    out.write("        </vxdl:link>\n");
                    break;
                case 1:
                    // Strategy 1 writes one link element with the first link's bandwidth and,
                    // below, one source/destination pair for every link in resdist.
                    out.write("        <vxdl:link>\n");
                    out.write("            <vxdl:id>lv 1</vxdl:id>\n");
                    out.write("            <vxdl:bandwidth>\n");
                    out.write("                <vxdl:min>"+resdist.getLinks().getFirst().getBandwidth()+"</vxdl:min>\n");
                    out.write("                <vxdl:minUnit>Mbps</vxdl:minUnit>\n");
                    out.write("            </vxdl:bandwidth>\n");
                    out.write("            <vxdl:direction>bi</vxdl:direction>\n");

                    it=workflow.getProcessors().iterator();
                    it=resdist.getLinks().iterator();
                    while(it.hasNext()){
                        Link link_t=(Link)it.next();
                        out.write("            <vxdl:pair>\n");
                        out.write("                <vxdl:source>"+link_t.getSource()+"</vxdl:source>\n");
                        out.write("                <vxdl:destination>"+link_t.getDest()+"</vxdl:destination>\n");
                        out.write("            </vxdl:pair>\n");
                    }
                    out.write("        </vxdl:link>\n");
                    break;
                case 2:
                    // Strategy 2 groups links by bandwidth: one link element per distinct value,
                    // in ascending order, numbered lv 1, lv 2 and so on.
                    int linkID=1;

                    //sort the bandwidth : from small to big
                    int length=resdist.getLinks().size();
                    double bwd[]=new double[length];
                    for(int j=0;j<length;j++){
                        bwd[j]=resdist.getLinks().get(j).getBandwidth();
                    }
                    // Exchange sort on a copy of the bandwidths, which leaves the links untouched
                    // and puts duplicates next to each other.
                    for(int j=0;j<length;j++){
                        for(int k=j+1;k<length;k++){
                            if(bwd[j]>bwd[k]){
                                double tmp=bwd[j];
                                bwd[j]=bwd[k];
                                bwd[k]=tmp;
                            }
                        }
                    }
                    
                    // Duplicates are skipped by comparing with the previous sorted value, and each
                    // element lists every link whose bandwidth equals that value exactly.
                    // Bandwidths 3, 1 and 3 give lv 1 at 1 with one pair and lv 2 at 3 with two
                    // pairs.
                    for(int j=0;j<length;j++){
                        if(j==0){
                            out.write("        <vxdl:link>\n");
                            out.write("            <vxdl:id>lv "+(linkID)+"</vxdl:id>\n");
                            out.write("            <vxdl:bandwidth>\n");
                            out.write("                <vxdl:min>"+bwd[j]+"</vxdl:min>\n");
                            out.write("                <vxdl:minUnit>Mbps</vxdl:minUnit>\n");
                            out.write("            </vxdl:bandwidth>\n");
                            out.write("            <vxdl:direction>bi</vxdl:direction>\n");

                            it=resdist.getLinks().iterator();
                            while(it.hasNext()){
                                Link link_t=(Link)it.next();
                                if(link_t.getBandwidth()==bwd[j]){
                                    out.write("            <vxdl:pair>\n");
                                    out.write("                <vxdl:source>"+link_t.getSource()+"</vxdl:source>\n");
                                    out.write("                <vxdl:destination>"+link_t.getDest()+"</vxdl:destination>\n");
                                    out.write("            </vxdl:pair>\n");
                                }
                            }
                            out.write("        </vxdl:link>\n");
                            linkID++;
                        }else{
                            if(bwd[j]!=bwd[j-1]){
                                out.write("        <vxdl:link>\n");
                                out.write("            <vxdl:id>lv "+(linkID)+"</vxdl:id>\n");
                                out.write("            <vxdl:bandwidth>\n");
                                out.write("                <vxdl:min>"+bwd[j]+"</vxdl:min>\n");
                                out.write("                <vxdl:minUnit>Mbps</vxdl:minUnit>\n");
                                out.write("            </vxdl:bandwidth>\n");
                                out.write("            <vxdl:direction>bi</vxdl:direction>\n");

                                it=resdist.getLinks().iterator();
                                while(it.hasNext()){
                                    Link link_t=(Link)it.next();
                                    if(link_t.getBandwidth()==bwd[j]){
                                        out.write("            <vxdl:pair>\n");
                                        out.write("                <vxdl:source>"+link_t.getSource()+"</vxdl:source>\n");
                                        out.write("                <vxdl:destination>"+link_t.getDest()+"</vxdl:destination>\n");
                                        out.write("            </vxdl:pair>\n");
                                    }
                                }
                                out.write("        </vxdl:link>\n");
                                linkID++;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            out.write("    </vxdl:virtualTopology>\n");

            // The timeline is built from the per-level cluster sizes and transfer times that only
            // the strategy-2 optimization fills in.
            if(strategy==2){
                out.write("    <vxdl:virtualTimeline>\n");
                out.write("        <vxdl:id>ApplicationTimeline</vxdl:id>\n");

                generateTimeline(out);

                out.write("    </vxdl:virtualTimeline>\n");
            }
            
            out.write("</vxdl:description>\n");

            // Closing flushes the buffered writer, so the file is complete only after this call.
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(VXDLGenerationFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Estimated duration of one level using the cluster sizes and transfer times now in resdist:
     * the same rounds-times-duration rule as SmartFunction, maximized over the level's processors.
     * For example, 10 inputs on 4 resources take 3 rounds.
     */
    private double getStageTimeline(LinkedList<Processor> levels){
        int size=levels.size();
        int n=ClientPreferences.getPreferences().getNInputs();
        double[] t=new double[size];
        for(int i=0;i<size;i++){
             int turns=0;
             // m is used as a divisor, so every processor of the level needs a positive cluster
             // size in resdist.
             int m=resdist.getClusterResNumber(levels.get(i).getName());
             if(n%m==0)
                turns=n/m;
             else
                turns=n/m+1;
             // Transfer time comes from resdist for the processor's name instead of data divided
             // by a bandwidth.
             t[i]=turns*(levels.get(i).getTime()+resdist.getTransferTime(levels.get(i).getName()));
        }

        double max=0;
        for(int i=0;i<size;i++){
            if(max<t[i])
                max=t[i];
        }

        return max;
    }

    /**
     * Writes one timeline element per level, from level 1 up to the first empty level; each runs
     * after the previous one and lasts the stage estimate plus a margin.
     */
    private void generateTimeline(PrintWriter out){
        int level=1;

        boolean stop=false;
        LinkedList<Processor> levels=new LinkedList<Processor>();
        while(!stop){
            levels.clear();
            Iterator it=resdist.getExecInfo().iterator();
            while(it.hasNext()){
                ProcExecInfo procInfo=(ProcExecInfo)it.next();
                if(procInfo.getLevel()==level)
                    levels.add(procInfo.getProcessor());
            }
            if(levels.isEmpty()){
                stop=true;
                break;
            }

            // alpha adds a fixed 10 seconds, and the sum is truncated to whole seconds when
            // written; 37.6+10 becomes 47.
            int alpha=10;
            double stoptime=getStageTimeline(levels)+alpha;

            out.write("        <vxdl:timeline>\n");
            out.write("            <vxdl:id> t"+level+"</vxdl:id>\n");
            // Level 1 has no predecessor; each later level gets an after element naming the
            // timeline of the level before.
            if(level>1)
                out.write("            <vxdl:after> t"+(level-1)+"</vxdl:after>\n");
            it=levels.iterator();
            while(it.hasNext()){
                out.write("            <vxdl:start>"+((Processor)it.next()).getName()+"</vxdl:start>\n");
            }
            out.write("            <vxdl:until>\n");
            out.write("                <vxdl:totalTime>"+(long)stoptime+"</vxdl:totalTime>\n");
            out.write("                <vxdl:totalTimeUnit>s</vxdl:totalTimeUnit>\n");
            out.write("            </vxdl:until>\n");
            out.write("        </vxdl:timeline>\n");

            level++;
        }
    }

    /**
     * A fresh editor is created on each call and receives the optimized bandwidths. The document
     * is written only after runOptimization, since resdist is bound there.
     */
    public void run(){
        strategyPanel=null;
        switch(strategy){
            case 0:
                strategyPanel=new FIFOStrategyEditor(strategy, workflow);
                break;
            case 1:
                strategyPanel=new NaiveStrategyEditor(strategy,workflow);
                break;
            case 2:
                strategyPanel=new SmartStrategyEditor(strategy,workflow);
                break;
            default:
                break;
        }
        runOptimization(strategyPanel);
        generateVXDLDocument();
    }

    /**
     * Null until run has been called; afterwards it is the editor that run handed to the
     * optimizer.
     */
    public Strategy getStrategyPanel(){
        return strategyPanel;
    }
}
