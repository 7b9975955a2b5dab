/*
 * On web application start, reads a jobs XML file found under the middleware.home system property
 * and creates each listed class by name. It then calls init with the home path and execute on each
 * job. On shutdown it calls destroy on each. The jobList field carries the created jobs from
 * startup to shutdown. A missing file means no jobs run, and a failure in one job is printed
 * without stopping the others.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.jobs.Job;
import com.solvavo.middleware.jobs.Jobs;

import java.io.File;
import java.util.ArrayList;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class JobServletContextListener implements ServletContextListener
{
    private ArrayList<KonyJob> jobList = new ArrayList<KonyJob>();
    
    private String mwHome ="";
    public JobServletContextListener() {
        
    }

    public void contextDestroyed(ServletContextEvent sce)
    {
        if (jobList != null)
        {
            for (KonyJob konyJob : jobList)
            {
                if (konyJob != null)
                {
                    // Each destroy has its own try, so one failing job does not keep the rest from
                    // being destroyed.
                    try
                    {
                        konyJob.destroy();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void contextInitialized(ServletContextEvent sce)
    {
        mwHome = System.getProperty("middleware.home");
        StringBuilder builder = new StringBuilder();
        // For example, a home of /opt/mw gives /opt/mw/middleware/middleware-bootconfig/jobs.xml;
        // an unset property makes the path start with the text "null".
        builder.append(mwHome).append("/middleware/middleware-bootconfig/jobs.xml");
        String jobsFileName = builder.toString();
        System.out.println("Checking jobs in " + jobsFileName);
        try
        {
            File file = new File(jobsFileName);
            if (file.exists())
            {
                JAXBContext jaxbContext = JAXBContext.newInstance(Jobs.class);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                Jobs jobs = (Jobs) unmarshaller.unmarshal(file);
                if (jobs != null && jobs.getJobs() != null)
                {
                    for (Job job : jobs.getJobs())
                    {
                        // A class that cannot be loaded or created adds a null entry; its init
                        // below then throws inside the per-job try and is printed, and
                        // contextDestroyed skips it.
                        KonyJob konyJob = this.getJobService(job.getClassName());
                        jobList.add(konyJob);
                    }
                    // Every job is created before any is started, and each init and execute pair
                    // has its own try.
                    for (KonyJob konyJob : jobList)
                    {
                        try
                        {
                            konyJob.init(mwHome);
                            konyJob.execute();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                System.out.println(jobsFileName + " File doesn't exist. No jobs are required to run");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the class by fully qualified name and calls its no-argument constructor; any failure,
     * including a class that is not a KonyJob, is printed and gives null.
     */
    public KonyJob getJobService(String fqn)
    {
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName(fqn);
            if (clazz != null)
            {
                return (KonyJob) clazz.newInstance();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
