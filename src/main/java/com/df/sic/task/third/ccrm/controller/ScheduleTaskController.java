/*
 * Provides create, delete and update endpoints for ScheduleTask records under /scheduleTask. Each
 * one delegates to ScheduleTaskService and turns its boolean result into an ApiResponse: true
 * gives a success response carrying true, and false gives ApiResponse.failed().
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.domain.entity.ScheduleTask;
import com.df.sic.task.third.ccrm.service.ScheduleTaskService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("scheduleTask")
public class ScheduleTaskController {

    @Autowired
    private ScheduleTaskService scheduleTaskService;

    /**
     * 新增
     * @param scheduleTask scheduleTask实体对象
     */
    @PostMapping
    public ApiResponse<Boolean> insert(@Valid @RequestBody ScheduleTask scheduleTask) {
        // Because the body is marked @Valid, Spring rejects a constraint violation before this
        // line runs, so it never reaches the service.
        return scheduleTaskService.insert(scheduleTask) ? ApiResponse.success(true) : ApiResponse.failed();
    }

    /**
     * 根据 id 删除
     * @param id id
     */
    @DeleteMapping("{id}")
    public ApiResponse<Boolean> delete(@PathVariable("id") Integer id) {
        // The id comes from the path, so DELETE /scheduleTask/7 passes 7 to the service.
        return scheduleTaskService.delete(id) ? ApiResponse.success(true) : ApiResponse.failed();
    }

    /**
     * 修改
     * @param scheduleTask scheduleTask实体对象
     */
    @PutMapping
    public ApiResponse<Boolean> update(@RequestBody ScheduleTask scheduleTask) {
        // Unlike insert, this body has no @Valid annotation, so it reaches the service without
        // bean validation.
        return scheduleTaskService.update(scheduleTask) ? ApiResponse.success(true) : ApiResponse.failed();
    }
}
